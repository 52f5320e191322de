// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb.impl;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSISession;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationResponse;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.UPAuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;
import com.aspace.ftress.interfaces70.ftress.DTO.device.AuthenticationChallenge;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ALSIInvalidException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.AuthenticationTierException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.DeviceAuthenticationException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.DeviceException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InternalException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InvalidChannelException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InvalidParameterException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.NoFunctionPrivilegeException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ObjectNotFoundException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.PasswordExpiredException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.SeedingException;

import java.rmi.RemoteException;

/**
 * Stand-in for the 4TRESS Authenticator SOAP service interface.
 */
public interface BIAuthenticator {

	/** Signs a user in by password, opening a direct session. */
	AuthenticationResponse primaryAuthenticateUP(ChannelCode channelCode, UPAuthenticationRequest request, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, PasswordExpiredException, ObjectNotFoundException, SeedingException, InvalidParameterException, InternalException, RemoteException;

	/** Signs an end user in by password on behalf of the direct session alsi. */
	AuthenticationResponse indirectPrimaryAuthenticateUP(ALSI alsi, ChannelCode channelCode, UPAuthenticationRequest request, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, PasswordExpiredException, ObjectNotFoundException, SeedingException, InvalidParameterException, NoFunctionPrivilegeException, ALSIInvalidException, InternalException, RemoteException;

	/** Signs an end user in by device one-time password on behalf of the direct session alsi. */
	AuthenticationResponse indirectPrimaryAuthenticateDevice(ALSI alsi, ChannelCode channelCode, AuthenticationRequest request, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, PasswordExpiredException, ObjectNotFoundException, SeedingException, InvalidParameterException, ALSIInvalidException, NoFunctionPrivilegeException, DeviceException, DeviceAuthenticationException, InternalException, RemoteException;

	/** Returns the data of the session alsi. */
	ALSISession getSessionData(ALSI alsi, SecurityDomain domain)
			throws ALSIInvalidException, ObjectNotFoundException, InvalidParameterException, InternalException, RemoteException;

	/** Issues a one-time challenge for the user's device. */
	AuthenticationChallenge getAuthenticationChallengeByUserCode(ChannelCode channelCode, UserCode userCode, AuthenticationTypeCode authenticationTypeCode, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, ObjectNotFoundException, InvalidParameterException, InternalException, RemoteException;

	/** Signs a user in with a signed challenge, opening a direct session. */
	AuthenticationResponse primaryAuthenticateDevice(ChannelCode channelCode, AuthenticationRequest request, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, ObjectNotFoundException, InvalidParameterException, InternalException, RemoteException;

	/** Ends the session alsi. */
	void logout(ALSI alsi, ChannelCode channelCode, SecurityDomain domain)
			throws ALSIInvalidException, InvalidChannelException, InvalidParameterException, InternalException, RemoteException;
}
