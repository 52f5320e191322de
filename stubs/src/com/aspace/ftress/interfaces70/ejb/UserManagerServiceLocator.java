// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import com.aspace.ftress.interfaces70.ejb.impl.BIUserManager;

import ftress.standin.HttpCall;

import javax.xml.rpc.ServiceException;

/**
 * Stand-in for the 4TRESS UserManager SOAP service locator: its client sends each call to the
 * endpoint address over HTTP (see ftress.standin.HttpCall).
 */
public class UserManagerServiceLocator {

	private String address;

	/** @param address the URL of the UserManager70 service */
	public void setUserManager70EndpointAddress(String address) {
		this.address = address;
	}

	/** @return a client of the service at the endpoint address */
	public BIUserManager getUserManager70() throws ServiceException {
		return HttpCall.client(BIUserManager.class, HttpCall.endpoint(address));
	}
}
