// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Stand-in for the 4TRESS Authorisor EJB home interface.
 */
public interface AuthorisorHome {

	/** @return a new remote reference to the service */
	Authorisor create() throws CreateException, RemoteException;
}
