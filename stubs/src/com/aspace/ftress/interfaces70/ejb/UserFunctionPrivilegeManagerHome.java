// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Stand-in for the 4TRESS UserFunctionPrivilegeManager EJB home interface.
 */
public interface UserFunctionPrivilegeManagerHome {

	/** @return a new remote reference to the service */
	UserFunctionPrivilegeManager create() throws CreateException, RemoteException;
}
