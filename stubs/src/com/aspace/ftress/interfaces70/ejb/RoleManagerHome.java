// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Stand-in for the 4TRESS RoleManager EJB home interface.
 */
public interface RoleManagerHome {

	/** @return a new remote reference to the service */
	RoleManager create() throws CreateException, RemoteException;
}
