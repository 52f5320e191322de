// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import com.aspace.ftress.interfaces70.ejb.impl.BIAuthenticator;

import ftress.standin.HttpCall;

import javax.xml.rpc.ServiceException;

/**
 * Stand-in for the 4TRESS Authenticator SOAP service locator: its client sends each call to the
 * endpoint address over HTTP (see ftress.standin.HttpCall).
 */
public class AuthenticatorServiceLocator {

	private String address;

	/** @param address the URL of the Authenticator70 service */
	public void setAuthenticator70EndpointAddress(String address) {
		this.address = address;
	}

	/** @return a client of the service at the endpoint address */
	public BIAuthenticator getAuthenticator70() throws ServiceException {
		return HttpCall.client(BIAuthenticator.class, HttpCall.endpoint(address));
	}
}
