/*
 * Gives callers one entry point to the remote authentication server's authenticator,
 * session-transfer, role-manager, authorisor, asset-authorisor, user-manager and
 * function-privilege services. Each remote method picks a transport from the mode field: "RMI", in
 * any case, calls an EJB obtained from FtressRMIServicesFactory, and any other value builds a new
 * SOAP service locator aimed at the caller's endPointURL. Remote failures reach callers as
 * FtressServicesException; most SOAP branches fill in a reason, a suggested action and an error
 * code and log the failure, while RMI branches only wrap the cause. The PKI methods fetch a
 * challenge, sign it through signData and send the Base64 signature as the one-time password. The
 * only per-instance state is the mode, fixed when the object is constructed.
 */
package com.zendeza.ftressutil;

import com.zendeza.ftressutil.exceptions.FtressServicesException;
import com.aspace.ftress.interfaces70.ejb.AssetAuthorisorServiceLocator;
import com.aspace.ftress.interfaces70.ejb.Authenticator;
import com.aspace.ftress.interfaces70.ejb.AuthenticatorServiceLocator;
import com.aspace.ftress.interfaces70.ejb.AuthorisorServiceLocator;
import com.aspace.ftress.interfaces70.ejb.RoleManagerServiceLocator;
import com.aspace.ftress.interfaces70.ejb.SessionTransferServiceLocator;
import com.aspace.ftress.interfaces70.ejb.UserFunctionPrivilegeManagerServiceLocator;
import com.aspace.ftress.interfaces70.ejb.UserManagerServiceLocator;
import com.aspace.ftress.interfaces70.ejb.impl.BIAssetAuthorisor;
import com.aspace.ftress.interfaces70.ejb.impl.BIAuthenticator;
import com.aspace.ftress.interfaces70.ejb.impl.BIAuthorisor;
import com.aspace.ftress.interfaces70.ejb.impl.BIRoleManager;
import com.aspace.ftress.interfaces70.ejb.impl.BISessionTransfer;
import com.aspace.ftress.interfaces70.ejb.impl.BIUserFunctionPrivilegeManager;
import com.aspace.ftress.interfaces70.ejb.impl.BIUserManager;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSISession;
import com.aspace.ftress.interfaces70.ftress.DTO.AssetAuthorisationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationResponse;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthorisationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthorisationResponse;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionPrivilegeCondition;
import com.aspace.ftress.interfaces70.ftress.DTO.Role;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.SessionTransferCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SessionTransferRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.UPAuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.User;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;
import com.aspace.ftress.interfaces70.ftress.DTO.UserSearchCriteria;
import com.aspace.ftress.interfaces70.ftress.DTO.credential.Credential;
import com.aspace.ftress.interfaces70.ftress.DTO.credential.CredentialCode;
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
import com.aspace.ftress.interfaces70.ftress.DTO.exception.SessionTransferException;

import java.rmi.RemoteException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

import util.Base64;

/**
 * Instances hold no connection or cache: each SOAP call constructs its own locator and port, so
 * one instance can serve calls to different endpoints. The RMI branch ignores endPointURL
 * entirely, so the same argument list works in both modes.
 */
public class FtressServices {

	/**
	 * Static and shared by every instance; all debug and error output below goes to the logger
	 * named "JLM", so the log configuration for that name decides what appears.
	 */
	private static Logger logger = Logger.getLogger("JLM");
	/**
	 * Compared with "RMI" ignoring case in each remote method. The default "SOAP" and any other
	 * value, including "RMI " with a trailing space, select the SOAP branch. A null mode throws
	 * NullPointerException at that comparison. In most methods the comparison sits outside any
	 * try, so the exception is not wrapped; in the two authenticateModuleUsingPKI overloads it
	 * falls into the outer catch and becomes an FtressServicesException.
	 */
	private String mode = "SOAP";

	
	/**
	 * Keeps the SOAP default, so every remote call made through this instance needs a reachable
	 * endPointURL.
	 */
	public FtressServices()	{
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices");
		}		
	}


	/**
	 * Stores the value without checking it; see the mode field for how values are matched and what
	 * a null value does.
	 */
	public FtressServices(String mode) {
		
		this.mode=mode;
	}
	
	/**
	 * Performs a direct username/password primary authentication through primaryAuthenticateUP and
	 * returns the server's AuthenticationResponse unchanged. Unlike the indirect methods below it
	 * takes no ALSI, and its SOAP branch lists no NoFunctionPrivilegeException or
	 * ALSIInvalidException clause. endPointURL is read only when the mode is not RMI.
	 */
	public AuthenticationResponse authenticateModule(ChannelCode pChannelCode, UPAuthenticationRequest pUPAuthenticationRequest, SecurityDomain pSecurityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.authenticateModule :");
		}
				
		// Stays null only if the remote call itself returns null; every caught failure path throws
		// instead of falling through to the return.
		AuthenticationResponse authenticationResponse = null;
		AuthenticatorServiceLocator serviceLocator = null;
		BIAuthenticator authenticator = null;
		
		// RMI branch: the EJB comes from the factory, and endPointURL plays no part.
		if(mode.equalsIgnoreCase("RMI")){
			
			try {
				
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.authenticateModule : getting authenticator EJB ...");
				}			
				Authenticator authenticatorEJB = FtressRMIServicesFactory.getAuthenticatorEJB();
				authenticationResponse = authenticatorEJB.primaryAuthenticateUP(pChannelCode, pUPAuthenticationRequest, pSecurityDomain);
				
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.authenticateModule : got authenticationResponse ");
				}				
			}
			catch (Throwable e) {
				// Catches Throwable, so checked faults, runtime exceptions and Errors from the
				// factory or the EJB are all wrapped. This branch sets no reason, action or error
				// code and logs nothing, so callers see only the wrapped cause.
				throw new FtressServicesException(e);
			}			
		}
		else{
			// A new locator is built on each call and never cached, so a changed endPointURL takes
			// effect on the next call at the cost of rebuilding the locator every time.
			serviceLocator = new AuthenticatorServiceLocator();	
			// The address has to be set before the port is requested on the following step, so
			// that the port is created against endPointURL rather than the locator's default
			// address.
			serviceLocator.setAuthenticator70EndpointAddress(endPointURL);			
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.authenticateModule : AuthenticatorServiceLocator created.");	}
			
	
			try {
				// Obtaining the port sits in its own try so that a ServiceException here gets the
				// fixed code 10400, which keeps it apart from the 10401 used later for a
				// RemoteException during the call itself.
				authenticator = serviceLocator.getAuthenticator70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				// The summary log line and the stack-trace line are written separately, and the
				// second one passes the wrapper, so the logged trace shows the original cause
				// beneath it.
				logger.error("FtressServices.authenticateModule : Reason: ServiceException" + " Error: " + "Check the end point");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;		
			}		
		
			// Only the checked faults listed below are caught. An unchecked exception from the
			// port call leaves this method unwrapped, unlike on the RMI branch, which catches
			// Throwable.
			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.authenticateModule : Authenticating module...");}		
				// Each fault below maps to one FtressServicesException whose reason is built from
				// the fault's own detail (channel code, type code, identifier, parameter name or
				// message), plus a fixed action text and the server's error code.
				authenticationResponse = authenticator.primaryAuthenticateUP(pChannelCode, pUPAuthenticationRequest, pSecurityDomain);
			} 
			catch (InvalidChannelException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The channel code is joined through string conversion, so a null code reads as
				// "null" in the reason rather than failing.
				exception.setReason("InvalidChannelException = " + e.getChannelCode());
				exception.setAction("Check the channel code");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateModule : Reason: " + 
						"InvalidChannelException = " + e.getChannelCode() + "Error: "
						+ "Check the channel code");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;	
			}
			catch (AuthenticationTierException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// getAtCode gives the authentication type named by the tier fault; it appears
				// verbatim in both the reason and the log line.
				exception.setReason("AuthenticationTierException = " + e.getAtCode());
				exception.setAction("Check the authentication type code");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateModule : Reason: " + 
						"AuthenticationTierException = " + e.getAtCode() + " Error: "
						+ "Check the authentication type code");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;		
			} 
			catch (PasswordExpiredException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason carries no detail from the fault here; only the error code comes from
				// the server.
				exception.setReason("PasswordExpiredException");
				exception.setAction("Reset your password");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateModule : Reason: " + 
						"PasswordExpiredException" +" Error: "
						+ "Reset your password");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The identifier of the missing object goes into the reason, so callers can tell
				// which lookup failed without parsing the cause.
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateModule : Reason: " + 
						"ObjectNotFoundException = " +  e.getIdentifier() + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;	
			} 
			catch (SeedingException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason records the authentication type code named by the seeding fault.
				exception.setReason("SeedingException = " + e.getAuthenticationTypeCode());
				exception.setAction("Check the authentication type code for seeding support");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateModule : Reason: " + 
						"SeedingException = " +  e.getAuthenticationTypeCode() + "Error: "
						+ "Check the authentication type code for seeding support");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;	
			} 
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason names the parameter the server rejected, taken from getParameterName.
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateModule : Reason: " + 
						"InvalidParameterException = " +  e.getParameterName() + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;	
			} 
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// getMessage may be null, in which case the reason reads "InternalException =
				// null".
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateModule : Reason: " + 
						"InternalException = " +  e.getMessage() + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.authenticateModule : Reason: " + 
						"RemoteException = " +  e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.authenticateModule : Stack trace: ", exception);
				throw exception;	
			} 
		}// END of else
		
	// Reached only when the chosen branch completed without throwing.
	return authenticationResponse;	
	}



	/**
	 * Authenticates a customer by username and password on behalf of the caller whose session is
	 * pALSI, through indirectPrimaryAuthenticateUP. It follows the same two-branch layout and
	 * error mapping as authenticateModule, adding clauses for NoFunctionPrivilegeException and
	 * ALSIInvalidException, both tied to the caller's ALSI.
	 */
	public AuthenticationResponse authenticateCustomerUP(ALSI pALSI,
														   ChannelCode pChannelCode,
														   UPAuthenticationRequest pUPAuthenticationRequest,
														   SecurityDomain pSecurityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.authenticateCustomerUP");
		}
				
		AuthenticationResponse authenticationResponse = null;
		AuthenticatorServiceLocator serviceLocator = null;
		BIAuthenticator authenticator = null;
		
		// Same transport switch as in authenticateModule; the ALSI is forwarded first, ahead of
		// the channel, request and domain.
		if(mode.equalsIgnoreCase("RMI")){
			
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.authenticateCustomerUP : getting authenticator EJB ...");
				}			
				Authenticator authenticatorEJB = FtressRMIServicesFactory.getAuthenticatorEJB();
				// The EJB receives the same four arguments in the same order as the SOAP port
				// below, so both transports see an identical request.
				authenticationResponse = authenticatorEJB.indirectPrimaryAuthenticateUP(pALSI,pChannelCode,pUPAuthenticationRequest,pSecurityDomain);
				
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.authenticateModule : got authenticationResponse ");
				}				
			}
			catch (Throwable e) {
				// As in the other RMI branches, the cause is wrapped without a reason, an action,
				// an error code or a log entry.
				throw new FtressServicesException(e);
			}			
		}
		else{	 
			// A fresh locator again; nothing from earlier calls is reused.
			serviceLocator = new AuthenticatorServiceLocator();	
			serviceLocator.setAuthenticator70EndpointAddress(endPointURL);			
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.authenticateCustomerUP : AuthenticatorServiceLocator created.");	}
			
	
			try {
				// Failure to obtain the port maps to code 10400 before any request is sent.
				authenticator = serviceLocator.getAuthenticator70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.authenticateCustomerUP : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;		
			}		
		
			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.authenticateCustomerUP : Authenticating customer...");}		
				// The caller's ALSI and the customer's credentials travel together; a stale or
				// wrong ALSI surfaces as ALSIInvalidException below, and a caller lacking rights
				// as NoFunctionPrivilegeException.
				authenticationResponse = authenticator.indirectPrimaryAuthenticateUP(pALSI,pChannelCode,pUPAuthenticationRequest,pSecurityDomain);
			} 
			catch (InvalidChannelException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidChannelException = " + e.getChannelCode());
				exception.setAction("Check the channel code");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"InvalidChannelException = " + e.getChannelCode() + "Error: "
						+ "Check the channel code");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;	
			}
			catch (AuthenticationTierException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason carries the type code from the tier fault, as in authenticateModule.
				exception.setReason("AuthenticationTierException = " + e.getAtCode());
				exception.setAction("Check the authentication type code");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"AuthenticationTierException = " + e.getAtCode() +"Error: "
						+ "Check the authentication type code");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;		
			} 
			catch (PasswordExpiredException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("PasswordExpiredException");
				exception.setAction("Reset your password");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"PasswordExpiredException" + "Error: "
						+ "Reset your password");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The identifier from the fault goes into the reason, as in the direct method.
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"ObjectNotFoundException = " +  e.getIdentifier() + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;	
			} 
			catch (SeedingException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("SeedingException = " + e.getAuthenticationTypeCode());
				exception.setAction("Check the authentication type code for seeding support");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"SeedingException = " +  e.getAuthenticationTypeCode()  + "Error: "
						+ "Check the authentication type code for seeding support");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;	
			} 
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"InvalidParameterException = " +  e.getParameterName() + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;	
			} 
			catch (NoFunctionPrivilegeException e) {
				// The reason here is the bare fault name; the required privilege is not read, so
				// it is absent from the reason, and the fault's message appears only in the log
				// line.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("NoFunctionPrivilegeException");
				exception.setAction("Add the Function Privilege");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"NoFunctionPrivilegeException = " + e.getMessage() + "Error: "
						+ "Add the Function Privilege");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;	
			} 
			catch (ALSIInvalidException e) {
				// The reason has no detail from the fault, and the error-code copy on the
				// following lines is the only server data kept in the wrapper.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ALSIInvalidException");
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"ALSIInvalidException = " + e.getMessage() + "Error: "
						+ "Check the connection");
				// Unlike the neighbouring clauses, this log call passes the raw fault rather than
				// the wrapper, so the logged trace starts at the remote fault itself.
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", e);
				throw exception;	
			} 
			
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"InternalException = " +  e.getMessage() + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException gets code 10401 and a reason without the message,
				// as in authenticateModule.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.authenticateCustomerUP : Reason: " + 
						"RemoteException = " + e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.authenticateCustomerUP : Stack trace: ", exception);
				throw exception;	
			} 
		}// END of else
		
	// Non-null unless the server returned null.
	return authenticationResponse;	
	}



	/**
	 * Authenticates a customer with a device credential carried in pAuthenticationRequest, on
	 * behalf of the caller session pALSI, through indirectPrimaryAuthenticateDevice. On the SOAP
	 * branch it handles the same faults as authenticateCustomerUP, plus DeviceException and
	 * DeviceAuthenticationException.
	 */
	public AuthenticationResponse authenticateCustomerDevice(ALSI pALSI,
															   ChannelCode pChannelCode,
															   AuthenticationRequest pAuthenticationRequest,
															   SecurityDomain pSecurityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.authenticateCustomerDevice");
		}
				
		AuthenticationResponse authenticationResponse = null;
		AuthenticatorServiceLocator serviceLocator = null;
		BIAuthenticator authenticator = null;
		
		// RMI and SOAP branches take the same four arguments; only the SOAP branch reads
		// endPointURL.
		if(mode.equalsIgnoreCase("RMI")){
			try{
				
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.authenticateCustomerDevice : getting authenticator EJB ...");
				}			
				Authenticator authenticatorEJB = FtressRMIServicesFactory.getAuthenticatorEJB();
				// The request object is passed through as the caller built it; this method adds no
				// challenge or one-time password of its own.
				authenticationResponse = authenticatorEJB.indirectPrimaryAuthenticateDevice(pALSI,pChannelCode,pAuthenticationRequest,pSecurityDomain);
				
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.authenticateCustomerDevice : got authenticationResponse ");
				}				
			}
			catch (Throwable e) {
				// Wrapped without detail, as in the other RMI branches.
				throw new FtressServicesException(e);
			}				
		}
		else{
			 
			serviceLocator = new AuthenticatorServiceLocator();	
			// The endpoint is fixed on the locator before the port is requested below.
			serviceLocator.setAuthenticator70EndpointAddress(endPointURL);			
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.authenticateCustomerDevice : AuthenticatorServiceLocator created.");	}
			
	
			try {
				// A ServiceException here means no port could be built; it maps to 10400 and no
				// authentication is attempted.
				authenticator = serviceLocator.getAuthenticator70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.authenticateCustomerDevice : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;		
			}		
		
			try {
				 
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.authenticateCustomerDevice : Authenticating customer...");}		
				// Device failures arrive as the two device faults below, while channel, tier,
				// seeding and parameter problems keep the same mapping as the password methods.
				authenticationResponse = authenticator.indirectPrimaryAuthenticateDevice(pALSI,pChannelCode,pAuthenticationRequest,pSecurityDomain);
			} 
			catch (InvalidChannelException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidChannelException = " + e.getChannelCode());
				exception.setAction("Check the channel code");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerDevice : Reason: " + 
						"InvalidChannelException = " + e.getChannelCode()  + "Error: "
						+ "Check the channel code");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;	
			}
			catch (AuthenticationTierException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The type code from the tier fault goes into the reason.
				exception.setReason("AuthenticationTierException = " + e.getAtCode());
				exception.setAction("Check the authentication type code");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerDevice : Reason: " + 
						"AuthenticationTierException = " + e.getAtCode() + "Error: "
						+ "Check the authentication type code");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;		
			} 
			catch (PasswordExpiredException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("PasswordExpiredException");
				exception.setAction("Reset your password");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerDevice : Reason: " + 
						"PasswordExpiredException" + "Error: "
						+ "Reset your password");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerDevice : Reason: " + 
						"ObjectNotFoundException = " +  e.getIdentifier()  + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;	
			} 
			catch (SeedingException e) {
				
				FtressServicesException exception = new FtressServicesException(e);
				// The authentication type code from the seeding fault is recorded in the reason.
				exception.setReason("SeedingException = " + e.getAuthenticationTypeCode());
				exception.setAction("Check the authentication type code for seeding support");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerDevice : Reason: " + 
						"SeedingException = " +  e.getAuthenticationTypeCode() + "Error: "
						+ "Check the authentication type code for seeding support");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;	
			} 
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerDevice : Reason: " + 
						"InvalidParameterException = " +  e.getParameterName()  + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;	
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason records the fault's isIndirectALSI flag, so it reads for example
				// "ALSIInvalidException = true" when the server flags the ALSI as indirect.
				exception.setReason("ALSIInvalidException = " +  e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.createSessionTransferCode : Reason: " + 
						"ALSIInvalidException = " +  e.isIndirectALSI()  + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.createSessionTransferCode : Stack trace: ", exception);
				throw exception;		
			} 
			catch (NoFunctionPrivilegeException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason names the privilege the caller lacked, as reported by
				// getRequiredFunctionPrivilege.
				exception.setReason("NoFunctionPrivilegeException = " +  e.getRequiredFunctionPrivilege());
				exception.setAction("Add the Function Privilege");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getCustomerRoles : Reason: " + 
						"NoFunctionPrivilegeException = " +  e.getRequiredFunctionPrivilege()  + "Error: "
						+ "Add the Function Privilege");
				logger.error("FtressServices.getCustomerRoles : Stack trace: ", exception);
				throw exception;		
			} 
			catch (DeviceException e) {
				// The two device clauses set no error code. The summary goes to the error log, but
				// the fault's message goes only to debug, so with debug off the log shows no
				// detail of the device failure.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("DeviceException");
				exception.setAction("Check the device");
				logger.error("FtressServices.getCustomerRoles : Reason: " + "DeviceException caught - enable debug for stack trace.");
				logger.debug("FtressServices.getCustomerRoles : Reason: " + "DeviceException caught - Stack Trace:" + e.getMessage());
				throw exception;
			} 
			catch (DeviceAuthenticationException e) {
				// Same handling as the previous clause, with an action pointing at the device
				// credentials instead of the device.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("DeviceAuthenticationException");
				exception.setAction("Check the device credentials");
				logger.error("FtressServices.getCustomerRoles : Reason: " + "DeviceAuthenticationException caught - enable debug for stack trace.");
				logger.debug("FtressServices.getCustomerRoles : Reason: " + "DeviceAuthenticationException caught - Stack Trace:" + e.getMessage());
				throw exception;
			} 
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.authenticateCustomerDevice : Reason: " + 
						"InternalException = " +  e.getMessage()  + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException gets the fixed code 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.authenticateCustomerDevice : Reason: " + 
						"RemoteException = " + e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.authenticateCustomerDevice : Stack trace: ", exception);
				throw exception;	
			} 
		}// END of else
		
	// Returned unchanged; whether the device credential was accepted is read from the response,
	// not from an exception.
	return authenticationResponse;	
	}



	/**
	 * Asks the session-transfer service to issue a SessionTransferCode for the session identified
	 * by pALSI. The returned code is the input that retrieveALSIBySessionTransferCode takes in
	 * exchange for an ALSI.
	 */
	public SessionTransferCode createSessionTransferCode(ALSI pALSI, SessionTransferRequest pSessionTransferRequest,SecurityDomain pSecurityDomain, String endPointURL) throws FtressServicesException {
	
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.createSessionTransferCode");
		}				
		SessionTransferCode sessionTransferCode = null;
		SessionTransferServiceLocator serviceLocator = null;
		BISessionTransfer sessionTransferService = null;		
		// The RMI call is chained directly on the factory result, so a null EJB would surface as a
		// NullPointerException caught by the Throwable clause and wrapped.
		if(mode.equalsIgnoreCase("RMI")){
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.createSessionTransferCode : getting SessionTransfer EJB ...");
				}			
				sessionTransferCode = FtressRMIServicesFactory.getSessionTransferEJB().createSessionTransferCode(pALSI,pSessionTransferRequest,pSecurityDomain);
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.createSessionTransferCode : got sessionTransferCode ");
				}				
			}
			catch (Throwable e) {
				// The cause is wrapped with no reason or error code.
				throw new FtressServicesException(e);
			}			
		}
		else{
			
			serviceLocator = new SessionTransferServiceLocator();
			// Sets the session-transfer endpoint, which is a separate address setter from the
			// authenticator's, so callers pass the URL of this service rather than of the
			// authenticator.
			serviceLocator.setSessionTransfer70EndpointAddress(endPointURL);
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.createSessionTransferCode : SessionTransferServiceLocator created.");	}


			try {
				// Port creation is isolated so a ServiceException maps to 10400.
				sessionTransferService = serviceLocator.getSessionTransfer70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.createSessionTransferCode : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.createSessionTransferCode : Stack trace: ", exception);
				throw exception;		
			}		

			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.createSessionTransferCode : Retrieving session transfer code...");}		
				// The request and domain are forwarded unchanged; the server decides the code's
				// properties from pSessionTransferRequest.
				sessionTransferCode = sessionTransferService.createSessionTransferCode(pALSI, pSessionTransferRequest, pSecurityDomain);
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason records isIndirectALSI as true or false, as in the other ALSI
				// clauses.
				exception.setReason("ALSIInvalidException = " +  e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.createSessionTransferCode : Reason: " + 
						"ALSIInvalidException = " +  e.isIndirectALSI()  + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.createSessionTransferCode : Stack trace: ", exception);
				throw exception;		
			} 
			catch (SessionTransferException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason includes the session-transfer type code reported by the fault.
				exception.setReason("SessionTransferException = " +  e.getSessionTransferTypeCode());
				exception.setAction("Check the SessionTransferCode");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.createSessionTransferCode : Reason: " + 
						"SessionTransferException = " + e.getSessionTransferTypeCode()  + "Error: "
						+ "Check the SessionTransferCode");
				logger.error("FtressServices.createSessionTransferCode : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The identifier from the fault goes into the reason.
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.createSessionTransferCode : Reason: " + 
						"ObjectNotFoundException = " + e.getIdentifier() + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.createSessionTransferCode : Stack trace: ", exception);
				throw exception;	
			}
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.createSessionTransferCode : Reason: " + 
						"InvalidParameterException = " +  e.getParameterName() + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.createSessionTransferCode : Stack trace: ", exception);
				throw exception;	
			}
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.createSessionTransferCode : Reason: " + 
						"InternalException = " +  e.getMessage() + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.createSessionTransferCode : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException maps to 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.createSessionTransferCode : Reason: " + 
						"RemoteException = " +  e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.createSessionTransferCode : Stack trace: ", exception);
				throw exception;	
			} 
		}	
		
		// Callers hand this code on; this class keeps no copy of it.
		return sessionTransferCode;	
	}




	/**
	 * Exchanges a SessionTransferCode, such as one produced by createSessionTransferCode, for an
	 * ALSI, authenticating the exchange with the caller's own pALSI. The result is a different
	 * ALSI from pALSI, and the method only returns it without storing it.
	 */
	public ALSI retrieveALSIBySessionTransferCode(ALSI pALSI, SessionTransferCode pSessionTransferCode,	SecurityDomain pSecurityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.retrieveALSIBySessionTransferCode");
		}				
		ALSI resultALSI = null;
		SessionTransferServiceLocator serviceLocator = null;
		BISessionTransfer sessionTransferService = null;		
		// Same transport switch; endPointURL is ignored on the RMI branch.
		if(mode.equalsIgnoreCase("RMI")){
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.retrieveALSIBySessionTransferCode : getting SessionTransfer EJB ...");
				}			
				// Called on the factory result in one expression; any failure, including a null
				// EJB, is wrapped by the Throwable clause.
				resultALSI = FtressRMIServicesFactory.getSessionTransferEJB().retrieveALSIBySessionTransferCode(pALSI,pSessionTransferCode,pSecurityDomain);
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.retrieveALSIBySessionTransferCode : got palsi ");
				}				
			}
			catch (Throwable e) {
				throw new FtressServicesException(e);
			}			
		}
		else{
			
			serviceLocator = new SessionTransferServiceLocator();
			// The endpoint is fixed on the locator before the port is requested.
			serviceLocator.setSessionTransfer70EndpointAddress(endPointURL);
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.retrieveALSIBySessionTransferCode : SessionTransferServiceLocator created.");	}
	
	
			try {
				// A ServiceException from port creation maps to 10400.
				sessionTransferService = serviceLocator.getSessionTransfer70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Stack trace: ", exception);
				throw exception;		
			}		
	
			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.retrieveALSIBySessionTransferCode : Retrieving ALSI by session transfer code...");}		
				// The same three values go to the port as to the EJB on the other branch.
				resultALSI = sessionTransferService.retrieveALSIBySessionTransferCode(pALSI,pSessionTransferCode,	pSecurityDomain);
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ALSIInvalidException = " +  e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Reason: " + 
						"ALSIInvalidException = " +  e.isIndirectALSI()  + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Stack trace: ", exception);
				throw exception;		
			} 
			catch (SessionTransferException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// A rejected or unusable code surfaces here; the reason includes the type code
				// from the fault.
				exception.setReason("SessionTransferException = " + e.getSessionTransferTypeCode());
				exception.setAction("Check the SessionTransferCode");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Reason: " + 
						"SessionTransferException = " +  e.getSessionTransferTypeCode() + "Error: "
						+ "Check the SessionTransferCode");
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The identifier from the fault goes into the reason.
				exception.setReason("ObjectNotFoundException = " +  e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Reason: " + 
						"ObjectNotFoundException = " +  e.getIdentifier() + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Stack trace: ", exception);
				throw exception;	
			}
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Reason: " + 
						"InvalidParameterException = " +  e.getParameterName() + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Stack trace: ", exception);
				throw exception;	
			}
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Reason: " + 
						"InternalException = " +  e.getMessage() + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException maps to 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Reason: " + 
						"RemoteException = " +  e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.retrieveALSIBySessionTransferCode : Stack trace: ", exception);
				throw exception;	
			} 
		}	
		// Null only if the server returned null.
		return resultALSI;	
	}




	/**
	 * Fetches the ALSISession for pALSI from the authenticator. Its user code, unique
	 * authentication types and group code are what createPrincipalsMap reads, so a caller building
	 * a principals map calls this first.
	 */
	public ALSISession getSessionData(ALSI pALSI, SecurityDomain securityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.getSessionData");
		}		
		ALSISession resultALSISession = null;
		AuthenticatorServiceLocator serviceLocator = null;
		BIAuthenticator authenticator = null;			
		// Unlike most methods here, this one takes no channel code; only the ALSI and domain are
		// sent.
		if(mode.equalsIgnoreCase("RMI")){
			
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.getSessionData : getting AuthenticatorEJB ...");
				}			
				Authenticator authenticationEJB = FtressRMIServicesFactory.getAuthenticatorEJB();
				// The session object is returned as received; no field of it is checked here.
				resultALSISession = authenticationEJB.getSessionData(pALSI,securityDomain);
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.getSessionData : got alsiSession ");
				}				
			}
			catch (Throwable e) {
				// The cause is wrapped without detail.
				throw new FtressServicesException(e);
			}			
		}
		else{
			
			serviceLocator = new AuthenticatorServiceLocator();	
			// The authenticator endpoint is set before the port is requested.
			serviceLocator.setAuthenticator70EndpointAddress(endPointURL);			
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.getSessionData : AuthenticatorServiceLocator created.");	}
	
		
			try {
				// A ServiceException from port creation maps to 10400.
				authenticator = serviceLocator.getAuthenticator70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.getSessionData : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.getSessionData : Stack trace: ", exception);
				throw exception;		
			}		
		
			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.getSessionData : Retrieving session data...");}		
				// An expired or unknown ALSI surfaces as ALSIInvalidException or
				// ObjectNotFoundException below.
				resultALSISession = authenticator.getSessionData(pALSI,securityDomain);
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason records the isIndirectALSI flag of the fault.
				exception.setReason("ALSIInvalidException = " + e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getSessionData : Reason: " + 
						"ALSIInvalidException = " + e.isIndirectALSI()  + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.getSessionData : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getSessionData : Reason: " + 
						"ObjectNotFoundException = " + e.getIdentifier()  + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.getSessionData : Stack trace: ", exception);
				throw exception;	
			}
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getSessionData : Reason: " + 
						"InvalidParameterException = " + e.getParameterName()  + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.getSessionData : Stack trace: ", exception);
				throw exception;	
			}
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getSessionData : Reason: " + 
						"InternalException = " + e.getMessage()  + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.getSessionData : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException maps to 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.getSessionData : Reason: " + 
						"RemoteException = " + e.getMessage()  + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.getSessionData : Stack trace: ", exception);
				throw exception;	
			} 
		}	
		// Null only if the server returned null.
		return resultALSISession;	
	}




	/**
	 * Fetches the roles of the user pUserCode, with the caller identified by pALSI, through
	 * getUserRoles. The array is returned as received, with no check for null or empty, and is the
	 * Role[] that createPrincipalsMap stores under "Roles".
	 */
	public Role[] getCustomerRoles(ALSI pALSI, ChannelCode pChannelCode, UserCode pUserCode,SecurityDomain pSecurityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.getCustomerRoles");
		}		
		Role[] roleArray = null;
		RoleManagerServiceLocator serviceLocator = null;
		BIRoleManager roleManager70 = null;
		// The RMI branch logs no completion message, only the start; the SOAP branch logs locator
		// creation and the retrieval step.
		if(mode.equalsIgnoreCase("RMI")){
			
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.getCustomerRoles : getting roleManagerEJB ...");
				}			
				// The factory result is used directly; failures there are wrapped by the Throwable
				// clause.
				roleArray = FtressRMIServicesFactory.getRoleManagerEJB().getUserRoles(pALSI,pChannelCode,pUserCode,pSecurityDomain);
				
			}
			catch (Throwable e) {
				// The cause is wrapped without detail.
				throw new FtressServicesException(e);
			}			
		}		
		else{
			 
			serviceLocator = new RoleManagerServiceLocator();
			// The role-manager endpoint is set before the port is requested, so endPointURL must
			// point at that service.
			serviceLocator.setRoleManager70EndpointAddress(endPointURL);			
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.getCustomerRoles : RoleManagerServiceLocator created.");	}
	
			try {
				// A ServiceException from port creation maps to 10400.
				roleManager70 = serviceLocator.getRoleManager70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.getCustomerRoles : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.getCustomerRoles : Stack trace: ", exception);
				throw exception;		
			}		

			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.getCustomerRoles : Retrieving user roles...");}		
				// The caller needs the function privilege for reading roles; without it the server
				// raises NoFunctionPrivilegeException, caught below.
				roleArray = roleManager70.getUserRoles(pALSI,pChannelCode,pUserCode,pSecurityDomain);
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ALSIInvalidException = " + e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getCustomerRoles : Reason: " + 
						"ALSIInvalidException = " + e.isIndirectALSI()  + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.getCustomerRoles : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getCustomerRoles : Reason: " + 
						"ObjectNotFoundException = " + e.getIdentifier()  + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.getCustomerRoles : Stack trace: ", exception);
				throw exception;	
			}
			catch (NoFunctionPrivilegeException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason names the privilege the caller lacked.
				exception.setReason("NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege());
				exception.setAction("Add the Function Privilege");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getCustomerRoles : Reason: " + 
						"NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege()  + "Error: "
						+ "Add the Function Privilege");
				logger.error("FtressServices.getCustomerRoles : Stack trace: ", exception);
				throw exception;	
			}
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getCustomerRoles : Reason: " + 
						"InvalidParameterException = " + e.getParameterName()  + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.getCustomerRoles : Stack trace: ", exception);
				
				throw exception;	
			}
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getCustomerRoles : Reason: " + 
						"InternalException = " + e.getMessage()  + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.getCustomerRoles : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException maps to 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.getCustomerRoles : Reason: " + 
						"RemoteException = " + e.getMessage()  + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.getCustomerRoles : Stack trace: ", exception);
				throw exception;	
			} 
		}	
		// The array is returned as is; the caller owns it.
		return roleArray;	
	}

	/**
	 * Builds the principals map from results gathered earlier, with no remote call and no use of
	 * mode. The keys are "UserCode", "UniqueAuthenticationTypes" and "UserGroup" from the session,
	 * then "PALSI", "Roles", "ALSI", "ChannelCode" and "Domain" from the arguments. A null
	 * pALSISession throws NullPointerException unwrapped, since this method declares no exception;
	 * every other argument may be null and is stored as null.
	 */
	public HashMap<String, Object> createPrincipalsMap(ALSISession pALSISession, ALSI pPALSI, Role[] pRoles, ALSI pALSI, ChannelCode pChannelCode, SecurityDomain pSecurityDomain) {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.createPrincipalsMap");
		}
		
		// A new map on each call, so callers can add or remove entries without affecting other
		// callers.
		HashMap<String, Object> principalsMap = null;
		principalsMap = new HashMap<String, Object>();
		// The three session values are read once here; later changes to the session object do not
		// reach the map.
		principalsMap.put("UserCode",pALSISession.getUserCode());
		principalsMap.put("UniqueAuthenticationTypes",pALSISession.getUniqueAuthenticationTypes());
		principalsMap.put("UserGroup", pALSISession.getGroupCode());
		// Both ALSI arguments are kept under separate keys, "PALSI" here and "ALSI" below, so
		// readers of the map must pick the key matching the session they need.
		principalsMap.put("PALSI", pPALSI);
		// The roles array is stored by reference; modifying the array afterwards changes what the
		// map holds.
		principalsMap.put("Roles", pRoles);
	    principalsMap.put("ALSI", pALSI);
		principalsMap.put("ChannelCode", pChannelCode);
		principalsMap.put("Domain", pSecurityDomain);
		
		// The declared type is HashMap rather than Map, so callers can rely on HashMap behaviour
		// such as null values and no fixed order.
		return principalsMap;
		}




	/**
	 * Asks the asset authorisor whether an asset transaction is allowed, passing the caller's ALSI
	 * and then pindirectALSI for the user acted for, followed by the channel, the asset request
	 * and the domain. The AuthorisationResponse is returned as received.
	 */
	public AuthorisationResponse indirectAuthoriseAssetTransaction(ALSI pALSI, ALSI pindirectALSI, ChannelCode channelCode, AssetAuthorisationRequest assetAuthorisationRequest, SecurityDomain securityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.indirectAuthoriseAssetTransaction");
		}		
		AssetAuthorisorServiceLocator serviceLocator = null;
		BIAssetAuthorisor assetAuthorisor70 = null;
		AuthorisationResponse authorisationResponse = null;
		// Same transport switch; the RMI branch ignores endPointURL.
		if(mode.equalsIgnoreCase("RMI")){
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.indirectAuthoriseAssetTransaction : getting assetAuthoriserEJB ...");
				}			
				// Both ALSIs go to the EJB in the same order as to the SOAP port below.
				authorisationResponse = FtressRMIServicesFactory.getAssetAuthorisorEJB().indirectAuthoriseAssetTransaction(pALSI,pindirectALSI,channelCode,assetAuthorisationRequest,securityDomain);
				if (logger.isDebugEnabled())	{
					// The response is logged through string conversion, so what appears depends on
					// the response class's toString.
					logger.debug("FtressServices.indirectAuthoriseAssetTransaction : authorisationResponse ==> " + authorisationResponse);
				}				
			}
			catch (Throwable e) {
				// The cause is wrapped without detail.
				throw new FtressServicesException(e);
			}			
		}
		else{	 
			serviceLocator = new AssetAuthorisorServiceLocator();
			// The asset-authorisor endpoint is set before the port is requested.
			serviceLocator.setAssetAuthorisor70EndpointAddress(endPointURL);
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.indirectAuthoriseAssetTransaction : AssetAuthorisorServiceLocator created.");	}
	
			try {
				// A ServiceException from port creation maps to 10400.
				assetAuthorisor70 = serviceLocator.getAssetAuthorisor70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Stack trace: ", exception);
				throw exception;		
			}		
		
			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.indirectAuthoriseAssetTransaction : Authorising for asset transation");}		
				// A refused authorisation is reported through the response; the clauses below
				// handle calls that fail outright.
				authorisationResponse = assetAuthorisor70.indirectAuthoriseAssetTransaction(pALSI,pindirectALSI,channelCode,assetAuthorisationRequest,securityDomain);
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason records the isIndirectALSI flag, which helps tell which of the two
				// ALSIs the server rejected.
				exception.setReason("ALSIInvalidException = " + e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Reason: " + 
						"ALSIInvalidException = " + e.isIndirectALSI()  + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Reason: " + 
						"ObjectNotFoundException = " + e.getIdentifier()  + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Stack trace: ", exception);
				throw exception;	
			}
			catch (NoFunctionPrivilegeException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason names the privilege the caller lacked.
				exception.setReason("NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege());
				exception.setAction("Add the Function Privilege");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Reason: " + 
						"NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege()  + "Error: "
						+ "Add the Function Privilege");
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Stack trace: ", exception);
				throw exception;	
			}
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Reason: " + 
						"InvalidParameterException = " + e.getParameterName() + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Stack trace: ", exception);
				
				throw exception;	
			}
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Reason: " + 
						"InternalException = " + e.getMessage() + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException maps to 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Reason: " + 
						"RemoteException = " + e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.indirectAuthoriseAssetTransaction : Stack trace: ", exception);
				throw exception;	
			} 
		}	
		// Null only if the server returned null.
		return authorisationResponse;	
	}



	/**
	 * Same flow as indirectAuthoriseAssetTransaction, but against the general authorisor service
	 * with a plain AuthorisationRequest. The caller's ALSI comes first and the indirect user's
	 * ALSI second.
	 */
	public AuthorisationResponse indirectAuthoriseTransaction(ALSI pALSI, ALSI pindirectALSI, ChannelCode channelCode, AuthorisationRequest authorisationRequest, SecurityDomain securityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.indirectAuthoriseTransaction");
		}		
		AuthorisorServiceLocator serviceLocator = null;
		BIAuthorisor authorisor70 = null;
		AuthorisationResponse authorisationResponse = null;
		// Same transport switch; endPointURL is unused on the RMI branch.
		if(mode.equalsIgnoreCase("RMI")){
			
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.indirectAuthoriseTransaction : getting assetAuthoriserEJB ...");
				}			
				// The EJB comes from getAuthorisorEJB, not the asset authorisor, even though the
				// debug text above names the asset authorisor.
				authorisationResponse = FtressRMIServicesFactory.getAuthorisorEJB().indirectAuthoriseTransaction(pALSI,pindirectALSI,channelCode,authorisationRequest,securityDomain);
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.indirectAuthoriseTransaction : authorisationResponse ==> " + authorisationResponse);
				}				
			}
			catch (Throwable e) {
				// The cause is wrapped without detail.
				throw new FtressServicesException(e);
			}			
		}
		else{		
			serviceLocator = new AuthorisorServiceLocator();
			// The authorisor endpoint is set on its own locator before the port is requested.
			serviceLocator.setAuthorisor70EndpointAddress(endPointURL);
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.indirectAuthoriseTransaction : AssetAuthorisorServiceLocator created.");	}
	
			try {
				// A ServiceException from port creation maps to 10400.
				authorisor70 = serviceLocator.getAuthorisor70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.indirectAuthoriseTransaction : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.indirectAuthoriseTransaction : Stack trace: ", exception);
				throw exception;		
			}		
		
			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.indirectAuthoriseTransaction : Authorising for transaction");}		
				// The arguments are forwarded in the same order as on the RMI branch.
				authorisationResponse = authorisor70.indirectAuthoriseTransaction(pALSI,pindirectALSI,channelCode,authorisationRequest,securityDomain);
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason records the isIndirectALSI flag of the fault.
				exception.setReason("ALSIInvalidException = " + e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseTransaction : Reason: " + 
						"ALSIInvalidException = " + e.isIndirectALSI() + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.indirectAuthoriseTransaction : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseTransaction : Reason: " + 
						"ObjectNotFoundException = " + e.getIdentifier() + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.indirectAuthoriseTransaction : Stack trace: ", exception);
				throw exception;	
			}
			catch (NoFunctionPrivilegeException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason names the privilege the caller lacked.
				exception.setReason("NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege());
				exception.setAction("Add the Function Privilege");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseTransaction : Reason: " + 
						"NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege() + "Error: "
						+ "Add the Function Privilege");
				logger.error("FtressServices.indirectAuthoriseTransaction : Stack trace: ", exception);
				throw exception;	
			}
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseTransaction : Reason: " + 
						"InvalidParameterException = " + e.getParameterName() + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.indirectAuthoriseTransaction : Stack trace: ", exception);
				
				throw exception;	
			}
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.indirectAuthoriseTransaction : Reason: " + 
						"InternalException = " + e.getMessage() + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.indirectAuthoriseTransaction : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException maps to 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.indirectAuthoriseTransaction : Reason: " + 
						"RemoteException = " + e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.indirectAuthoriseTransaction : Stack trace: ", exception);
				throw exception;	
			} 
		}// END of else
		// Null only if the server returned null.
		return authorisationResponse;	
	}




	/**
	 * Reads the user record for pUserCode through the user manager, with the caller identified by
	 * pALSI, and returns the User as received.
	 */
	public User getUser(ALSI pALSI, ChannelCode pChannelCode, UserCode pUserCode, SecurityDomain pSecurityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.getUser");
		}		
		User resultUser = null;
		UserManagerServiceLocator serviceLocator = null;
		BIUserManager userManager70 = null;
		
		// Same transport switch; endPointURL is unused on the RMI branch.
		if(mode.equalsIgnoreCase("RMI")){
			
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.getUser : getting userManager EJB ...");
				}			
				// The returned user is logged at debug level through string conversion.
				resultUser = FtressRMIServicesFactory.getUserManagerEJB().getUser(pALSI,pChannelCode,pUserCode,pSecurityDomain);
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.getSessionData : got alsiSession ==> " + resultUser);
				}				
			}
			catch (Throwable e) {
				// The cause is wrapped without detail.
				throw new FtressServicesException(e);
			}			
		}
		else{
			
			 serviceLocator = new UserManagerServiceLocator();
			 // The user-manager endpoint is set before the port is requested.
			 serviceLocator.setUserManager70EndpointAddress(endPointURL);			
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.getUser : UserManagerServiceLocator created.");	}	
		
			try {
				// A ServiceException from port creation maps to 10400.
				userManager70 = serviceLocator.getUserManager70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.getUser : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.getUser : Stack trace: ", exception);
				throw exception;		
			}		
		
			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.getUser : Retrieving user...");}		
				// An unknown user code surfaces as ObjectNotFoundException, whose identifier goes
				// into the reason.
				resultUser = userManager70.getUser(pALSI,pChannelCode,pUserCode,pSecurityDomain);
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ALSIInvalidException = " + e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getUser : Reason: " + 
						"ALSIInvalidException = " + e.isIndirectALSI() + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.getUser : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getUser : Reason: " + 
						"ObjectNotFoundException = " + e.getIdentifier() + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.getUser : Stack trace: ", exception);
				throw exception;	
			}
			catch (NoFunctionPrivilegeException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason names the privilege the caller lacked.
				exception.setReason("NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege());
				exception.setAction("Add the Function Privilege");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getUser : Reason: " + 
						"NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege() + "Error: "
						+ "Add the Function Privilege");
				logger.error("FtressServices.getUser : Stack trace: ", exception);
				throw exception;	
			}
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getUser : Reason: " + 
						"InvalidParameterException = " + e.getParameterName() + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.getUser : Stack trace: ", exception);
				throw exception;	
			}
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.getUser : Reason: " + 
						"InternalException = " + e.getMessage() + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.getUser : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException maps to 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.getUser : Reason: " + 
						"RemoteException = " + e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.getUser : Stack trace: ", exception);
				throw exception;	
			} 
		}	
	// Null only if the server returned null.
	return resultUser;	
	}



	/**
	 * Asks whether the session pALSI holds the function privilege pFunctionCode under the given
	 * conditions and returns the server's boolean.
	 */
	public boolean hasFunctionPrivilege(ALSI pALSI, ChannelCode pChannelCode, FunctionCode pFunctionCode, FunctionPrivilegeCondition[] pFunctionPrivilegeCondition,	SecurityDomain pSecurityDomain, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.hasFunctionPrivilege");
		}		
		// The false start value is never returned on failure, because every caught failure path
		// throws; a false result therefore always comes from the server.
		boolean hasFunctionPrivilege = false;
		UserFunctionPrivilegeManagerServiceLocator serviceLocator = null;
		BIUserFunctionPrivilegeManager userFunctionPrivilegeManager70 = null;
		
		// Same transport switch; endPointURL is unused on the RMI branch.
		if(mode.equalsIgnoreCase("RMI")){
			
			try {
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.hasFunctionPrivilege : getting userFunctionPrivilegeManager EJB ...");
				}			
				// The conditions array is passed through as is, null included; any checking is
				// left to the server.
				hasFunctionPrivilege = FtressRMIServicesFactory.getUserFunctionPrivilegeManagerEJB().hasFunctionPrivilege(pALSI,pChannelCode,pFunctionCode,pFunctionPrivilegeCondition,pSecurityDomain);
				if (logger.isDebugEnabled())	{
					logger.debug("FtressServices.hasFunctionPrivilege : hasFunctionPrivilege ==> " + hasFunctionPrivilege);
				}				
			}
			catch (Throwable e) {
				// The cause is wrapped without detail.
				throw new FtressServicesException(e);
			}			
		}
		else{
			serviceLocator = new UserFunctionPrivilegeManagerServiceLocator();
			// The function-privilege manager endpoint is set before the port is requested.
			serviceLocator.setUserFunctionPrivilegeManager70EndpointAddress(endPointURL);
			if (logger.isDebugEnabled()) {	logger.debug("FtressServices.hasFunctionPrivilege : UserFunctionPrivilegeManagerServiceLocator created.");	}
	
			try {
				// A ServiceException from port creation maps to 10400.
				userFunctionPrivilegeManager70 = serviceLocator.getUserFunctionPrivilegeManager70();
			} 
			catch (ServiceException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ServiceException");
				exception.setAction("Check the end point");
				exception.setErrorCode(10400);
				logger.error("FtressServices.hasFunctionPrivilege : Reason: ServiceException" + "Error: " + "Check the end point");
				logger.error("FtressServices.hasFunctionPrivilege : Stack trace: ", exception);
				throw exception;		
			}		
		
			try {
				if (logger.isDebugEnabled()) {	logger.debug("FtressServices.hasFunctionPrivilege: Checking for function privilege...");}		
				// An absent privilege normally comes back as false. If the server instead raises
				// NoFunctionPrivilegeException, the clause below turns it into an exception rather
				// than a false result.
				hasFunctionPrivilege = userFunctionPrivilegeManager70.hasFunctionPrivilege(pALSI,pChannelCode,pFunctionCode,pFunctionPrivilegeCondition,pSecurityDomain);
			} 
			catch (ALSIInvalidException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ALSIInvalidException = " + e.isIndirectALSI());
				exception.setAction("Check the ALSI as ALSI is associated with indirect user");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.hasFunctionPrivilege : Reason: " + 
						"ALSIInvalidException = " + e.isIndirectALSI() + "Error: "
						+ "Check the ALSI as ALSI is associated with indirect user");
				logger.error("FtressServices.hasFunctionPrivilege : Stack trace: ", exception);
				throw exception;		
			} 
			catch (ObjectNotFoundException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("ObjectNotFoundException = " + e.getIdentifier());
				exception.setAction("Check the identifier");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.hasFunctionPrivilege : Reason: " + 
						"ObjectNotFoundException = " + e.getIdentifier() + "Error: "
						+ "Check the identifier");
				logger.error("FtressServices.hasFunctionPrivilege : Stack trace: ", exception);
				throw exception;	
			}
			catch (NoFunctionPrivilegeException e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason names the privilege the server reported as required.
				exception.setReason("NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege());
				exception.setAction("Add the Function Privilege");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.hasFunctionPrivilege : Reason: " + 
						"NoFunctionPrivilegeException = " + e.getRequiredFunctionPrivilege() + "Error: "
						+ "Add the Function Privilege");
				logger.error("FtressServices.hasFunctionPrivilege : Stack trace: ", exception);
				throw exception;	
			}
			catch (InvalidParameterException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InvalidParameterException = " + e.getParameterName());
				exception.setAction("Check the parameters");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.hasFunctionPrivilege : Reason: " + 
						"InvalidParameterException = " + e.getParameterName() + "Error: "
						+ "Check the parameters");
				logger.error("FtressServices.hasFunctionPrivilege : Stack trace: ", exception);
				throw exception;	
			}
			catch (InternalException e) {
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("InternalException = " + e.getMessage());
				exception.setAction("Contact your administrator");
				exception.setErrorCode(e.getErrorCode());
				logger.error("FtressServices.hasFunctionPrivilege : Reason: " + 
						"InternalException = " + e.getMessage() + "Error: "
						+ "Contact your administrator");
				logger.error("FtressServices.hasFunctionPrivilege : Stack trace: ", exception);
				throw exception;	
			} 
			catch (RemoteException e) {
				// Any remaining RemoteException maps to 10401.
				FtressServicesException exception = new FtressServicesException(e);
				exception.setReason("RemoteException");
				exception.setAction("Check the connection");
				exception.setErrorCode(10401);
				logger.error("FtressServices.hasFunctionPrivilege : Reason: " + 
						"RemoteException = " + e.getMessage() + "Error: "
						+ "Check the connection");
				logger.error("FtressServices.hasFunctionPrivilege : Stack trace: ", exception);
				throw exception;	
			} 
		}	
		return hasFunctionPrivilege;	
	}

	
	/**
	 * Challenge-response device login for the caller. It fetches a challenge for userCode and
	 * authenticationTypeCode, signs it with privateKey using signAlgorithm from the provider named
	 * by the string, and sends the Base64 signature as the one-time password through
	 * primaryAuthenticateDevice. The caller's authenticationRequest is modified in place: its user
	 * search criteria, challenge and one-time password are overwritten.
	 */
	public AuthenticationResponse authenticateModuleUsingPKI(ChannelCode channelCode, AuthenticationRequest authenticationRequest, UserCode userCode, AuthenticationTypeCode authenticationTypeCode, SecurityDomain securityDomain, PrivateKey privateKey, String signAlgorithm, String provider, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.authenticateModuleUsingPKI - start");
		}		
		AuthenticationChallenge authenticationChallenge = null;
		AuthenticationResponse authenticationResponse = null;
		Authenticator authenticationEJB = null;
		
		
		// The outer try catches Throwable for both branches, so every failure, including one
		// already wrapped on the RMI branch, ends up wrapped once more, logged at error level, and
		// given the cause's message as its reason.
		try {
			if(mode.equalsIgnoreCase("RMI")){
				
				try {
					authenticationEJB = FtressRMIServicesFactory.getAuthenticatorEJB();
					// The challenge is requested with the same channel, user, type and domain that
					// the authentication below uses, so both steps refer to the same user and
					// credential type.
					authenticationChallenge = authenticationEJB.getAuthenticationChallengeByUserCode(channelCode, userCode, authenticationTypeCode, securityDomain);
					// A null challenge stops the flow before anything is signed; the exception
					// thrown here is then wrapped by the inner catch and again by the outer one.
					if(authenticationChallenge == null) {
						throw new FtressServicesException("AuthenticationChallenge recieved from 4TRESS server was null. ");
					}
					String challenge = authenticationChallenge.getChallenge();
	
					// The user is identified by a search criteria holding only userCode; any
					// criteria the caller had set on the request are replaced.
					UserSearchCriteria userSearchCriteria = new UserSearchCriteria();
					userSearchCriteria.setUserCode(userCode);
					
					authenticationRequest.setUserSearchCriteria(userSearchCriteria);
					// The challenge text is stored on the request so the server can match the
					// signature to the challenge it issued.
					authenticationRequest.setChallenge(challenge);
					// Uses the signData overload that looks up the provider by name; an unknown
					// name fails there and is wrapped.
					String oneTimePassword = signData(challenge, privateKey, signAlgorithm, provider);
					authenticationRequest.setOneTimePassword(oneTimePassword);
					// Sent only after the request carries the criteria, the challenge and the
					// signature; moving this call earlier would send an incomplete request.
					authenticationResponse = authenticationEJB.primaryAuthenticateDevice(channelCode, authenticationRequest, securityDomain);
				}
				catch (Throwable e) {
					// This inner wrap is itself caught by the outer Throwable clause, so RMI
					// failures reach the caller wrapped twice.
					throw new FtressServicesException(e);
				}			
			}
			else{
				
				// The SOAP branch has no separate ServiceException handling; a locator failure
				// goes straight to the outer catch.
				AuthenticatorServiceLocator serviceLocator = new AuthenticatorServiceLocator();
				serviceLocator.setAuthenticator70EndpointAddress(endPointURL);
				BIAuthenticator authenticator = serviceLocator.getAuthenticator70();
				authenticationChallenge = authenticator.getAuthenticationChallengeByUserCode(channelCode, userCode, authenticationTypeCode, securityDomain);
				// Same null check as on the RMI branch; here the exception goes directly to the
				// outer catch.
				if(authenticationChallenge == null) {
					throw new FtressServicesException("AuthenticationChallenge recieved from 4TRESS server was null. ");
				}
				String challenge = authenticationChallenge.getChallenge();
	
				UserSearchCriteria userSearchCriteria = new UserSearchCriteria();
				userSearchCriteria.setUserCode(userCode);
				
				// The request is filled in the same order as on the RMI branch.
				authenticationRequest.setUserSearchCriteria(userSearchCriteria);
				authenticationRequest.setChallenge(challenge);
				// Signs the challenge exactly as received; signData rejects a null challenge
				// before looking up the algorithm.
				String oneTimePassword = signData(challenge, privateKey, signAlgorithm, provider);
				authenticationRequest.setOneTimePassword(oneTimePassword);
				// The response is returned unchanged.
				authenticationResponse = authenticator.primaryAuthenticateDevice(channelCode, authenticationRequest, securityDomain);	
				
			}
		} catch (Throwable e) {
			// The wrapper's reason is the cause's message, which may be null.
			FtressServicesException exception = new FtressServicesException(e);
			exception.setReason(e.getMessage());
			// The raw cause, not the wrapper, is logged.
			logger.error("FtressServices.authenticateModuleUsingPKI - ", e);
			throw exception;
		}
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.authenticateModuleUsingPKI - end");
		}
		// Reached only when no exception was thrown.
		return authenticationResponse;
	}
	
	
	/**
	 * Identical flow to the overload above, except that the signing provider is passed as a
	 * Provider object instead of a provider name, which selects the other signData overload.
	 */
	public AuthenticationResponse authenticateModuleUsingPKI(ChannelCode channelCode, AuthenticationRequest authenticationRequest, UserCode userCode, AuthenticationTypeCode authenticationTypeCode, SecurityDomain securityDomain, PrivateKey privateKey, String signAlgorithm, Provider provider, String endPointURL) throws FtressServicesException {
		
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.authenticateModuleUsingPKI - start");
		}		
		AuthenticationChallenge authenticationChallenge = null;
		AuthenticationResponse authenticationResponse = null;
		Authenticator authenticationEJB = null;
		
		
		try {
			// The mode check sits inside the outer try, so even a null mode is wrapped here.
			if(mode.equalsIgnoreCase("RMI")){
				
				try {
					authenticationEJB = FtressRMIServicesFactory.getAuthenticatorEJB();
					// Same challenge request as in the string-provider overload.
					authenticationChallenge = authenticationEJB.getAuthenticationChallengeByUserCode(channelCode, userCode, authenticationTypeCode, securityDomain);
					// A null challenge aborts before signing; the exception is wrapped by the
					// inner and the outer catch.
					if(authenticationChallenge == null) {
						throw new FtressServicesException("AuthenticationChallenge recieved from 4TRESS server was null. ");
					}
					String challenge = authenticationChallenge.getChallenge();
	
					UserSearchCriteria userSearchCriteria = new UserSearchCriteria();
					userSearchCriteria.setUserCode(userCode);
					
					authenticationRequest.setUserSearchCriteria(userSearchCriteria);
					authenticationRequest.setChallenge(challenge);
					// Selects the Provider-object overload of signData, which uses the given
					// provider directly rather than looking one up by name.
					String oneTimePassword = signData(challenge, privateKey, signAlgorithm, provider);
					authenticationRequest.setOneTimePassword(oneTimePassword);
					authenticationResponse = authenticationEJB.primaryAuthenticateDevice(channelCode, authenticationRequest, securityDomain);
				}
				catch (Throwable e) {
					// Caught again by the outer Throwable clause, as in the other overload.
					throw new FtressServicesException(e);
				}			
			}
			else{	 
				
				AuthenticatorServiceLocator serviceLocator = new AuthenticatorServiceLocator();
				serviceLocator.setAuthenticator70EndpointAddress(endPointURL);
				// Port creation failures are not separated here; they go to the outer catch.
				BIAuthenticator authenticator = serviceLocator.getAuthenticator70();
				authenticationChallenge = authenticator.getAuthenticationChallengeByUserCode(channelCode, userCode, authenticationTypeCode, securityDomain);
				// Same null-challenge check as on the RMI branch.
				if(authenticationChallenge == null) {
					throw new FtressServicesException("AuthenticationChallenge recieved from 4TRESS server was null. ");
				}
				String challenge = authenticationChallenge.getChallenge();
	
				UserSearchCriteria userSearchCriteria = new UserSearchCriteria();
				userSearchCriteria.setUserCode(userCode);
				
				authenticationRequest.setUserSearchCriteria(userSearchCriteria);
				authenticationRequest.setChallenge(challenge);
				// The Base64 signature becomes the one-time password, as on the RMI branch.
				String oneTimePassword = signData(challenge, privateKey, signAlgorithm, provider);
				authenticationRequest.setOneTimePassword(oneTimePassword);
				authenticationResponse = authenticator.primaryAuthenticateDevice(channelCode, authenticationRequest, securityDomain);				
			}
		} catch (Throwable e) {
			// The reason is the cause's message, possibly null.
			FtressServicesException exception = new FtressServicesException(e);
			exception.setReason(e.getMessage());
			logger.error("FtressServices.authenticateModuleUsingPKI - ", e);
			throw exception;
		}
		if (logger.isDebugEnabled())	{
			logger.debug("FtressServices.authenticateModuleUsingPKI - end");
		}
		// Returned unchanged from the server.
		return authenticationResponse;
	}

	
	/**
	 * This method signs the specified plaintext with the given private key using the given
	 * signature algorithm and provider.
	 * 
	 * @param plaintext The plaintext (i.e. data to sign) string that is to be signed.
	 * @param key The PrivateKey to be used in signing the given plaintext.
	 * @return The base64 encoded signature of the supplied plaintext using the supplied {@link PrivateKey}.
	 * @throws FtressServicesException if the plaintext is null or the generation of the signature fails.
	 */
	private String signData(String plaintext, PrivateKey key, String signAlgorithm, Provider provider) throws FtressServicesException {
		
		// The challenge being signed is written to the debug log in full, along with the algorithm
		// and provider.
		if (logger.isDebugEnabled())	{
			logger.debug("signData(String, PrivateKey) - start: " + " plaintext = " + plaintext + " algorithm= " + signAlgorithm + " provider= " + provider);
		}
		
		// Checked before any signature work, so a null challenge fails fast with this message
		// instead of a NullPointerException from getBytes.
		if(plaintext == null) {
			throw new FtressServicesException("The challenge value to sign cannot be 'null'.");
		}
		
		String oneTimePassword = null;
		Signature signature = null;
		try {
			//creating instance of signature engine
			signature = Signature.getInstance(signAlgorithm, provider);
			//initializing engine with a private key
			signature.initSign(key);
			// adding data to the signature 
			signature.update(plaintext.getBytes());
			// Retrieving digital signature
			byte[] bytes = signature.sign();
			// The raw signature bytes are Base64-encoded by util.Base64 into the string sent as
			// the one-time password; the text is produced from the bytes of plaintext in the
			// platform default charset, as String.getBytes() uses.
			oneTimePassword = Base64.encodeToString(bytes, true);
		} catch (Throwable e) {
			// Any failure, whether an unsupported algorithm, an unusable key or a signing error,
			// is wrapped without a reason.
			throw new FtressServicesException(e);
		}
		if (logger.isDebugEnabled())	{
			logger.debug("signData(String, PrivateKey) - end");
		}
		// Never null here: the encoding result is returned, and every failure throws instead.
		return oneTimePassword;
	}
	
	/**
	 * This method signs the specified plaintext with the given private key using the given
	 * signature algorithm and provider name.
	 * 
	 * @param plaintext The plaintext (i.e. data to sign) string that is to be signed.
	 * @param key The PrivateKey to be used in signing the given plaintext.
	 * @return The base64 encoded signature of the supplied plaintext using the supplied {@link PrivateKey}.
	 * @throws FtressServicesException if the plaintext is null or the generation of the signature fails.
	 */
	private String signData(String plaintext, PrivateKey key, String signAlgorithm, String provider) throws FtressServicesException {
		
		// Logs the plaintext in full at debug level, as the Provider overload does.
		if (logger.isDebugEnabled())	{
			logger.debug("signData(String, PrivateKey) - start: " + " plaintext = " + plaintext + " algorithm= " + signAlgorithm + " provider= " + provider);
		}
		
		// The null check runs before the provider name is resolved.
		if(plaintext == null) {
			throw new FtressServicesException("The challenge value to sign cannot be 'null'.");
		}
		
		String oneTimePassword = null;
		Signature signature = null;
		try {
			
			//creating instance of signature engine
			signature = Signature.getInstance(signAlgorithm, provider);
			//initializing engine with a private key
			signature.initSign(key);
			// adding data to the signature 
			signature.update(plaintext.getBytes());
			// Retrieving digital signature
			byte[] bytes = signature.sign();
			// Encoded the same way as in the Provider overload, so both overloads produce the same
			// text for the same key, algorithm and data.
			oneTimePassword = Base64.encodeToString(bytes, true);
		} catch (Throwable e) {
			// An unknown provider name or algorithm, or an unusable key, is wrapped here without a
			// reason.
			throw new FtressServicesException(e);
		}
		if (logger.isDebugEnabled())	{
			logger.debug("signData(String, PrivateKey) - end");
		}
		// The Base64 signature string, never null.
		return oneTimePassword;
	}



	/**
	 * Authenticates userCode indirectly, on behalf of the caller session palsi, with a credential
	 * derived from the certificate rather than a signature. The issuer DN string and the decimal
	 * serial number are concatenated with no separator and sent as the one-time password, with
	 * authentication mode 1 and type atCode. The caller's authRequest is modified in place.
	 */
	public AuthenticationResponse authenticateIndirectUserByPKI(ALSI palsi,
																	ChannelCode channelCode,
																	AuthenticationTypeCode atCode,
																	AuthenticationRequest authRequest, 
																	SecurityDomain domain, 
																	UserCode userCode, 
																	X509Certificate cert, String endPointURL) throws FtressServicesException {


		if (logger.isDebugEnabled()) {logger.debug("authenticateIndirectUserByPKI(ALSI, X509Certificate, AuthenticationRequest, SecurityDomain) - start");}
		
		// No challenge is fetched here, unlike authenticateModuleUsingPKI; the certificate
		// identity alone forms the credential value.
		AuthenticationResponse authenticationResponse  = null;
		BIAuthenticator authenticator = null;
		Authenticator authenticatorEJB = null;
		// A null mode throws at this comparison before the try, so it is not wrapped.
		if(mode.equalsIgnoreCase("RMI")){
			try {
				// On the RMI branch the EJB is fetched before the request is built, so a factory
				// failure leaves authRequest untouched.
				authenticatorEJB = FtressRMIServicesFactory.getAuthenticatorEJB();
				
				// The search criteria identify the user only by userCode and replace any criteria
				// already on the request.
				UserSearchCriteria userSearchCriteria = new UserSearchCriteria();
				userSearchCriteria.setUserCode(userCode);
				
				Credential credential = new Credential();
				// The code is the issuer Principal's string form followed by the serial number in
				// decimal; for an issuer printed as "CN=Test CA" with serial 4660 the code is
				// "CN=Test CA4660". A null cert throws NullPointerException here, which the
				// Throwable clause wraps.
				credential.setCredentialCode(new CredentialCode(cert.getIssuerDN().toString() + cert.getSerialNumber().toString()));
				
		//		setting the authentication details
				authRequest.setUserSearchCriteria(userSearchCriteria);
				// The literal mode 1 is set on every call and is the same on both branches.
				authRequest.setAuthenticationMode(1);
				authRequest.setAuthenticationTypeCode(atCode);
				// The credential code's string, not the certificate itself, is what travels to the
				// server.
				authRequest.setOneTimePassword(credential.getCredentialCode().getCode());
			    // palsi is the caller's session; the user being authenticated is the one named in
			    // the search criteria.
			    authenticationResponse = authenticatorEJB.indirectPrimaryAuthenticateDevice(palsi, channelCode, authRequest, domain);
				
			} catch (Throwable e) {
				// Any failure is wrapped with no reason, code or log entry.
				throw new FtressServicesException(e);
			}
		}
		else{
			// On the SOAP branch the request is filled first and the locator built afterwards, so
			// authRequest is modified even if the port cannot be obtained.
			try {
				UserSearchCriteria userSearchCriteria = new UserSearchCriteria();
				userSearchCriteria.setUserCode(userCode);
				
				Credential credential = new Credential();
				// Same credential code as on the RMI branch: issuer string followed by the decimal
				// serial.
				credential.setCredentialCode(new CredentialCode(cert.getIssuerDN().toString() + cert.getSerialNumber().toString()));
				
		//		setting the authentication details
				authRequest.setUserSearchCriteria(userSearchCriteria);
				// Mode 1 and atCode are set exactly as on the RMI branch.
				authRequest.setAuthenticationMode(1);
				authRequest.setAuthenticationTypeCode(atCode);
				authRequest.setOneTimePassword(credential.getCredentialCode().getCode());
				
				
				AuthenticatorServiceLocator serviceLocator = new AuthenticatorServiceLocator();
				// The endpoint is set before the port is requested.
				serviceLocator.setAuthenticator70EndpointAddress(endPointURL);
				authenticator = serviceLocator.getAuthenticator70();
				// The request goes to the port only after the user criteria, mode, type and
				// one-time password are all set.
				authenticationResponse = authenticator.indirectPrimaryAuthenticateDevice(palsi, channelCode, authRequest, domain);
				
			} catch (Throwable e) {
				// As on the RMI branch, the cause is wrapped without detail; port-creation
				// failures are not given their own code here.
				throw new FtressServicesException(e);
			}
		}
		if (logger.isDebugEnabled()) {logger.debug("authenticateIndirectUserByPKI(ALSI, X509Certificate, AuthenticationRequest, SecurityDomain) - end");}
		// Returned as received; success or failure of the credential is read from the response.
		return authenticationResponse;
	}


	/**
	 * Ends the session palsi through the authenticator's logout. Nothing is returned, and a
	 * completed call means the server raised no fault.
	 */
	public void logout(ALSI palsi, ChannelCode channelCode, SecurityDomain domain, String endPointURL) throws FtressServicesException {

		if (logger.isDebugEnabled()) {logger.debug("FtressServices.logout - start");}

		BIAuthenticator authenticator = null;
		Authenticator authenticatorEJB = null;
		
		// A null mode throws at this comparison before the try, unwrapped.
		if(mode.equalsIgnoreCase("RMI")){
			try {
				authenticatorEJB = FtressRMIServicesFactory.getAuthenticatorEJB();
				// The EJB and the SOAP port receive the same three arguments; endPointURL matters
				// only on the SOAP branch.
				authenticatorEJB.logout(palsi, channelCode, domain);
				
			} catch (Throwable e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason is the cause's message, possibly null; no action or error code is set
				// and nothing is logged.
				exception.setReason(e.getMessage());
				
				throw exception;
			}
		}
		else{
		
			try {
				AuthenticatorServiceLocator serviceLocator = new AuthenticatorServiceLocator();
				// The endpoint is set before the port is requested, inside the same try, so
				// locator failures are wrapped like call failures.
				serviceLocator.setAuthenticator70EndpointAddress(endPointURL);
				authenticator = serviceLocator.getAuthenticator70();
				// Any exception from the logout call, checked or unchecked, falls into the
				// Throwable clause below.
				authenticator.logout(palsi, channelCode, domain);
			} catch (Throwable e) {
				FtressServicesException exception = new FtressServicesException(e);
				// The reason is taken from the cause's message and may be null, as on the RMI
				// branch.
				exception.setReason(e.getMessage());
				
				throw exception;
			}
		}
	
		// Logged only when the selected branch finished without throwing.
		if (logger.isDebugEnabled()) {logger.debug("FtressServices.logout - end");}
	}

}
