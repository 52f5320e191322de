// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Stand-in for the 4TRESS AssetAuthorisor EJB home interface.
 */
public interface AssetAuthorisorHome {

	/** @return a new remote reference to the service */
	AssetAuthorisor create() throws CreateException, RemoteException;
}
