// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import com.aspace.ftress.interfaces70.ejb.impl.BIUserFunctionPrivilegeManager;

import ftress.standin.HttpCall;

import javax.xml.rpc.ServiceException;

/**
 * Stand-in for the 4TRESS UserFunctionPrivilegeManager SOAP service locator: its client sends each call to the
 * endpoint address over HTTP (see ftress.standin.HttpCall).
 */
public class UserFunctionPrivilegeManagerServiceLocator {

	private String address;

	/** @param address the URL of the UserFunctionPrivilegeManager70 service */
	public void setUserFunctionPrivilegeManager70EndpointAddress(String address) {
		this.address = address;
	}

	/** @return a client of the service at the endpoint address */
	public BIUserFunctionPrivilegeManager getUserFunctionPrivilegeManager70() throws ServiceException {
		return HttpCall.client(BIUserFunctionPrivilegeManager.class, HttpCall.endpoint(address));
	}
}
