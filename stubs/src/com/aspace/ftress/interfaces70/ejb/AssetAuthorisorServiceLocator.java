// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import com.aspace.ftress.interfaces70.ejb.impl.BIAssetAuthorisor;

import ftress.standin.HttpCall;

import javax.xml.rpc.ServiceException;

/**
 * Stand-in for the 4TRESS AssetAuthorisor SOAP service locator: its client sends each call to the
 * endpoint address over HTTP (see ftress.standin.HttpCall).
 */
public class AssetAuthorisorServiceLocator {

	private String address;

	/** @param address the URL of the AssetAuthorisor70 service */
	public void setAssetAuthorisor70EndpointAddress(String address) {
		this.address = address;
	}

	/** @return a client of the service at the endpoint address */
	public BIAssetAuthorisor getAssetAuthorisor70() throws ServiceException {
		return HttpCall.client(BIAssetAuthorisor.class, HttpCall.endpoint(address));
	}
}
