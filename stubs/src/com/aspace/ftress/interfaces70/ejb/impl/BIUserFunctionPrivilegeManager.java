// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb.impl;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionPrivilegeCondition;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ALSIInvalidException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InternalException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InvalidParameterException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.NoFunctionPrivilegeException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ObjectNotFoundException;

import java.rmi.RemoteException;

/**
 * Stand-in for the 4TRESS UserFunctionPrivilegeManager SOAP service interface.
 */
public interface BIUserFunctionPrivilegeManager {

	/** Tells whether the user of alsi holds a function under every condition. */
	boolean hasFunctionPrivilege(ALSI alsi, ChannelCode channelCode, FunctionCode functionCode, FunctionPrivilegeCondition[] conditions, SecurityDomain domain)
			throws ALSIInvalidException, ObjectNotFoundException, NoFunctionPrivilegeException, InvalidParameterException, InternalException, RemoteException;
}
