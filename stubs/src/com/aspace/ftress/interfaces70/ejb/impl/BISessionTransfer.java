// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb.impl;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.SessionTransferCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SessionTransferRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ALSIInvalidException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InternalException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InvalidParameterException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ObjectNotFoundException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.SessionTransferException;

import java.rmi.RemoteException;

/**
 * Stand-in for the 4TRESS SessionTransfer SOAP service interface.
 */
public interface BISessionTransfer {

	/** Issues a one-time code bound to the session alsi. */
	SessionTransferCode createSessionTransferCode(ALSI alsi, SessionTransferRequest request, SecurityDomain domain)
			throws ALSIInvalidException, SessionTransferException, ObjectNotFoundException, InvalidParameterException, InternalException, RemoteException;

	/** Redeems a session transfer code for the ALSI it is bound to. */
	ALSI retrieveALSIBySessionTransferCode(ALSI alsi, SessionTransferCode code, SecurityDomain domain)
			throws ALSIInvalidException, SessionTransferException, ObjectNotFoundException, InvalidParameterException, InternalException, RemoteException;
}
