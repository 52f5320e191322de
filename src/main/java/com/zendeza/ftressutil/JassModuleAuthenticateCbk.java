/*
 * Reads the settings for one configured direct user and logs that user in to a remote
 * authentication service, handing the resulting session object (ALSI) back to the session pool.
 * init must run before authenticate: it checks the required options, reads the per-suffix
 * credentials and chooses the PKI or password path and the SOAP or RMI mode that authenticate
 * later relies on. authenticate builds the channel, user, auth-type and domain objects and calls
 * FtressServices with either a private key taken from a keystore or PKCS#11 token, or a
 * username/password request. Stored secrets go through decryptSecretString first, and built
 * providers are cached in a static map shared by every instance.
 */
package com.zendeza.ftressutil;

import com.zendeza.jaas.ftress.authentication.SessionMultiPools;
import com.zendeza.jaas.ftress.authentication.SessionPoolException;
import com.actividentity.iasp.generator.utils.ObfuscateSecretsHelper;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationRequestParameter;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationResponse;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.UPAuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class JassModuleAuthenticateCbk implements SessionMultiPools.AuthenticateCallbackInf {
	private static Logger logger = Logger.getLogger("JLM");
	/**
	 * Caches providers by name, so a PKCS#11 provider is constructed at most once per name; the
	 * key is the name alone, so a later call with the same name but another config file gets the
	 * cached provider.
	 */
	private static HashMap<String, Provider> providerMap = new HashMap<String, Provider>();

	String directChannelCodeValue;
	String directAuthTypeCodeValue;
	String userCodeValue;
	String directUserKeystoreProvider;
	String directUserKeystore;
	String directUserKeystorePass;
	String directUserKeyPass;
	String directUserKeystoreType;
	String directUserPKCS11KeyStoreConfigFile;
	String directUserSignAlgorithm;
	String directUserSignProvider;
	String directUserAlias;
	String password;
	String communicationMode;
	String serverIP;
	String authenticatorEndPoint;
	String initialContextFactory;
	String providerURL;
	/**
	 * Minutes used by checkSession, stored one below the configured value; -1 turns that check off
	 * so it returns false.
	 */
	int validDuration = -1;

	
	@Override
	public void init(String suffix, Map<String, ?> configOptions) throws SessionPoolException {
		// The suffix picks per-user option keys: suffix " pool1 " gives ".pool1", so the user code
		// is read from "LoginmoduleUserCode.pool1". Only the user code, key password, alias and
		// login password are suffixed; every other option is shared by all users.
		String postFixLogin = "." + suffix.trim();

		logger.debug("Saml2LoginModule.getConfigParameters");
		
		// direct user login properties	
		directChannelCodeValue = (String) configOptions.get("DirectChannelCode");
		if (directChannelCodeValue == null) { 
			throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectChannelCode' is a required parameter for Saml2LoginModule.");
		} else {
			if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectChannelCode from Conf Parameters =" + directChannelCodeValue);}
		}

		directAuthTypeCodeValue = (String) configOptions.get("LoginModuleUserAuthType");
		if (directAuthTypeCodeValue == null) { 
			throw new IllegalArgumentException("Missing JAAS module configuration: 'LoginModuleUserAuthType' is a required parameter for Saml2LoginModule.");
		} else {
			if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : LoginModuleUserAuthType from Conf Parameters =" + directAuthTypeCodeValue);}
		}

		userCodeValue = (String) configOptions.get("LoginmoduleUserCode"+postFixLogin);
		if (userCodeValue == null) { 
			throw new IllegalArgumentException("Missing JAAS module configuration: 'LoginmoduleUserCode' is a required parameter  for Saml2LoginModule.");
		} else {
			if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : LoginmoduleUserCode from Conf Parameters =" + userCodeValue);}
		}
		
		//Read in the ALSI valid duration
		String directSessionDurationValue = (String) configOptions.get("DirectSessionDuration");
		if (directSessionDurationValue != null) {
			if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : Direct ALSI validity period =" + directSessionDurationValue);}
			
			try {
				// A configured "30" ends up as 29. A non-numeric value makes parseInt throw before
				// the assignment, so -1 stays; a configured "0" also gives -1 and so disables the
				// check.
				validDuration = Integer.parseInt(directSessionDurationValue);
				validDuration--;
			} catch (NumberFormatException e1) {
				// just keep validDuration with its default value of -1
			}
		}

		// The type is matched ignoring case. A type other than AT_SYSPKI or AT_SYSLOG reads no
		// credentials here, yet authenticate still sends it down its password branch.
		if (directAuthTypeCodeValue.equalsIgnoreCase("AT_SYSPKI")) {
			directUserKeystoreProvider = (String) configOptions.get("DirectUserKeystoreProvider");
			if (directUserKeystoreProvider == null) { 
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserKeystoreProvider' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectUserKeystoreProvider from Conf Parameters =" + directUserKeystoreProvider);}
			}
	
			directUserKeystore = (String) configOptions.get("DirectUserKeystore");
			// A keystore file is only required for non-PKCS#11 providers; with SunPKCS11 or
			// IBMPKCS11Impl the keys come from the token described by the PKCS#11 config file
			// instead.
			if(!directUserKeystoreProvider.equals("SunPKCS11") && !directUserKeystoreProvider.equals("IBMPKCS11Impl") && directUserKeystore == null){
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserKeystore' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			}
			else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectUserKeystore from Conf Parameters =" + directUserKeystore);}
			}
	
			directUserKeystorePass = (String) configOptions.get("DirectUserKeystorePass");
			if (directUserKeystorePass == null) { 
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserKeystorePass' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectUserKeystorePass from Conf Parameters = ******");}
			}
	
			directUserKeyPass = (String) configOptions.get("DirectUserKeyPass" +postFixLogin);
			if (directUserKeyPass == null) { 
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserKeyPass' is a required parameter for directUserKeyPass. but it is null ");
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : directUserKeyPass from Conf Parameters = ******");}
			}
	
			directUserKeystoreType = (String) configOptions.get("DirectUserKeystoreType");
			if (directUserKeystoreType == null) { 
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserKeystoreType' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectUserKeystoreType from Conf Parameters =" + directUserKeystoreType);}
			}
	
			directUserPKCS11KeyStoreConfigFile = (String) configOptions.get("DirectUserPKCS11KeystoreConfigFile");
			// The reverse of the keystore-file rule: the PKCS#11 config file is required only for
			// the two PKCS#11 provider names, since getProvider passes it to their constructors.
			if ((directUserKeystoreProvider.equals("SunPKCS11") || directUserKeystoreProvider.equals("IBMPKCS11Impl")) && directUserPKCS11KeyStoreConfigFile == null) {
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserPKCS11KeyStoreConfigFile' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectUserKeystoreProvider from Conf Parameters =" + directUserKeystoreProvider);}
			}
	
			directUserAlias = (String) configOptions.get("DirectUserAlias" + postFixLogin);
			if (directUserAlias == null) { 
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserAlias' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectUserAlias from Conf Parameters =" + directUserAlias);}
			}
	
			directUserSignAlgorithm = (String) configOptions.get("DirectUserSignAlgorithm");
			if (directUserSignAlgorithm == null) { 
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserSignAlgorithm' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectUserSignAlgorithm from Conf Parameters =" + directUserSignAlgorithm);}
			}
	
			directUserSignProvider = (String) configOptions.get("DirectUserSignProvider");
			if (directUserSignProvider == null) { 
				throw new IllegalArgumentException("Missing JAAS module configuration: 'DirectUserSignProvider' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : DirectUserSignProvider from Conf Parameters =" + directUserSignProvider);}
			}
		} 
		else if (directAuthTypeCodeValue.equalsIgnoreCase("AT_SYSLOG"))  {
			password = (String) configOptions.get("LoginModuleUserPassword"+postFixLogin);
			if (password == null) { 
				throw new IllegalArgumentException("Missing JAAS module configuration: 'LoginModuleUserPassword' is a required parameter for DirectUserAuthCode: " + directAuthTypeCodeValue);
			} else {
				if (logger.isDebugEnabled()) { logger.debug("Saml2LoginModule.getConfigParameters : password from Conf Parameters = ******");}
			}
		}
		
		
		/*
		 * FtressServices Framework : mode connection FTress Entries
		 */
		// remote authenticator parameters
		communicationMode = (String) configOptions.get("Mode");
		if (logger.isDebugEnabled()) {
			logger.debug("Saml2LoginModule.getRemoteParameters : Mode From Conf Parameters =" + communicationMode);
		}

		// Without a Mode option the SOAP settings below become mandatory.
		if (communicationMode == null) {
			communicationMode = "SOAP";
			if (logger.isDebugEnabled()) {
				logger.debug("Saml2LoginModule.getRemoteParameters : Mode not specified, defaulting to ===>" + communicationMode);
			}
		}

		if (communicationMode.equalsIgnoreCase("SOAP")) {

			serverIP = (String) configOptions.get("FtressIP");
			if (serverIP != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Saml2LoginModule.getRemoteParameters : FtressIP =" + serverIP);
				}
			} else {
				throw new IllegalArgumentException("Missing JAAS module configuration: 'FtressIP' is a required parameter for mode 'SOAP'. ");
			}

			// The endpoint is FtressIP and AuthenticatorEndPoint joined with no separator, so "A"
			// and "B" give "AB"; the host part must carry any scheme and port, and the endpoint
			// part any leading slash.
			authenticatorEndPoint = serverIP + configOptions.get("AuthenticatorEndPoint");
			if (null == configOptions.get("AuthenticatorEndPoint")) {
				throw new IllegalArgumentException("Missing JAAS module configuration: 'AuthenticatorEndPoint' is a required parameter for mode 'SOAP'.");
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Saml2LoginModule.getRemoteParameters : AuthenticatorEndPoint From Conf Parameters =" + authenticatorEndPoint);
				}
			}

		}else if (communicationMode.equalsIgnoreCase("RMI")){
			
			// Both RMI options are optional and are handed to the FtressServiceLocator singleton,
			// so they affect every user of that locator. In RMI mode, or any mode other than SOAP,
			// authenticatorEndPoint stays null and is passed to FtressServices as such.
			initialContextFactory = (String) configOptions.get("InitialContextFactory");
			if (logger.isDebugEnabled()) {
				logger.debug("Saml2LoginModule.getRemoteParameters : InitialContextFactory from Conf Parameters =" + initialContextFactory);
			}
			
			providerURL = (String) configOptions.get("ProviderURL");
			if (logger.isDebugEnabled()) {
				logger.debug("Saml2LoginModule.getRemoteParameters : ProviderURL from Conf Parameters =" + providerURL);
			}
			FtressServiceLocator.getInstance().setEnvironment(initialContextFactory, providerURL);
		}
	}

	/**
	 * Needs init to have run. tokenKey becomes the security domain of the request. On response
	 * code 1 the ALSI from the response is returned; every other code, and every exception thrown
	 * while building or sending the request, becomes a SessionPoolException of type
	 * AUTHENTICATION_FAILURE.
	 */
	@Override
	public Object authenticate( String tokenKey ) throws SessionPoolException {
		logger.debug("Saml2LoginModule.authenticateJAASModule");
		
		/*
		 * Authentication
		 */
		//Authenticate with direct user defined.
		AuthenticationRequest authDirectRequest = null;
		AuthenticationResponse authDirectResponse = null;
		UPAuthenticationRequest authDirectLOGRequest = null;
		ChannelCode channelCode = null;
		UserCode userCode = null;
		AuthenticationTypeCode authTypeCode = null;
		SecurityDomain securityDomain = null;
		FtressServices ftressServices = null;
		

		channelCode = new ChannelCode();
		channelCode.setCode(directChannelCodeValue);
		channelCode.setAllChannels(false);
		
		userCode = new UserCode(userCodeValue);
	
		authTypeCode = new AuthenticationTypeCode();
		authTypeCode.setCode(directAuthTypeCodeValue);

		securityDomain = new SecurityDomain(tokenKey);

		// A new FtressServices is created on each call, using the mode chosen in init.
		ftressServices = new FtressServices(communicationMode);

		if (directAuthTypeCodeValue.equalsIgnoreCase("AT_SYSPKI")) {			
			// AuthenticationRequest for a PKI Authentication
			authDirectRequest = new AuthenticationRequest();
			authDirectRequest.setAuthenticationTypeCode(authTypeCode);
			authDirectRequest.setAuthenticationMode(2);
			
			// Set the User IP address 
			AuthenticationRequestParameter authParameter = new AuthenticationRequestParameter();
			// The local host address is sent as an audited parameter; if it cannot be resolved the
			// error is only logged, and the parameter is still added with no name or value set.
			try
			{
				InetAddress addr = InetAddress.getLocalHost();
				authParameter.setName("HOSTADDRESS");
				authParameter.setValue(addr.getHostAddress());
			}
			catch (UnknownHostException e)
			{
				logger.error("Host Address was unknown for direct user.");
			}
			List<AuthenticationRequestParameter> auditedParametersList = new ArrayList<AuthenticationRequestParameter>();
			auditedParametersList.add(authParameter);
			AuthenticationRequestParameter[] auditedParameters = auditedParametersList.toArray(new AuthenticationRequestParameter[auditedParametersList.size()]);
			authDirectRequest.setAuditedParameters(auditedParameters);

			
			try {
				// The signing provider goes through the same cache and construction as the
				// keystore provider, so a PKCS#11 name here is built from the same config file,
				// and a name already used for the keystore reuses that instance.
				Provider authPKIProvider = getProvider(directUserSignProvider, directUserPKCS11KeyStoreConfigFile);
				
				// Authenticate the end user with the FTSM using the provided PKI information
				authDirectResponse = ftressServices.authenticateModuleUsingPKI(channelCode, authDirectRequest, userCode,authTypeCode, securityDomain, 
						getPrivateKey(), 
						directUserSignAlgorithm, 
						authPKIProvider,
						authenticatorEndPoint);
			} catch (Throwable e) {
				// Catching Throwable means keystore, provider and key errors from getPrivateKey
				// are reported as authentication failures, with the cause kept.
				throw new SessionPoolException(SessionPoolException.ErrorType.AUTHENTICATION_FAILURE, e);
			}
				
		}
		else {
			try {
				authDirectLOGRequest = new UPAuthenticationRequest();
				
				authDirectLOGRequest.setAuthenticationTypeCode(authTypeCode);
				// The stored password is decrypted only if it carries a known algorithm prefix;
				// otherwise it is sent exactly as configured.
				authDirectLOGRequest.setPassword(decryptSecretString(password));
				authDirectLOGRequest.setUserCode(userCode);
	
				// Authenticate the end user with the FTSM using the provided direct user id and password.
				authDirectResponse = ftressServices.authenticateModule(channelCode, authDirectLOGRequest, securityDomain, authenticatorEndPoint);
			} catch (Throwable e) {
				throw new SessionPoolException(SessionPoolException.ErrorType.AUTHENTICATION_FAILURE, e);
			}
		}
		
		// 1 is the success response code
		if (authDirectResponse.getResponse() != 1 ) {			
			// The caller gets a generic message; the actual response code is not included.
			throw new SessionPoolException(SessionPoolException.ErrorType.AUTHENTICATION_FAILURE, "Contact your administrator");
		}else {
			logger.debug("Saml2LoginModule.authenticateJAASModule : Exiting authenticateJAASModule method");		
		}

		// The returned object is the type that checkSession casts its key to.
		return authDirectResponse.getAlsi();
	}

	/**
	 * Returns true when the ALSI timestamp is earlier than now minus validDuration minutes. With
	 * DirectSessionDuration 30 (stored 29), a timestamp 29.5 minutes old is before the cutoff and
	 * gives true, while one 28 minutes old gives false. With validDuration -1 the result is false
	 * without reading the key.
	 */
	@Override
	public boolean checkSession(Object key) throws SessionPoolException {
		ALSI alsi = (ALSI) key;
		Calendar now = Calendar.getInstance();
		if (validDuration < 0) return false;

		now.add(Calendar.MINUTE, -validDuration);
		return alsi.getTimeStamp().before(now);
	}

	/**
	 * Returns null, not an empty list, so callers must handle null.
	 */
	@Override
	public List<String> getDomains() {
		// no domain
		return null;
	}
	
	/******************************************************************************************
	 * HELP METHODS
	 * 
	 * ****************************************************************************************
	 * 
	 * **/


	protected PrivateKey getPrivateKey() throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, 
											   CertificateException, IOException, UnrecoverableKeyException, Exception {
		// For PKCS#11 providers the keystore is loaded from the token with a null stream, and the
		// keystore password acts as the token PIN. Otherwise KeyStore.getInstance looks the
		// provider up by name among installed providers, throwing NoSuchProviderException if it is
		// absent, and the keystore is read from the configured file.
		KeyStore ks = null;
		InputStream fis = null;
		PrivateKey privateKey = null;
		try {
			if(directUserKeystoreProvider.startsWith("SunPKCS11") || directUserKeystoreProvider.startsWith("IBMPKCS11Impl")){
				Provider pkcs11Provider = getProvider(directUserKeystoreProvider,directUserPKCS11KeyStoreConfigFile);
				ks = KeyStore.getInstance(directUserKeystoreType, pkcs11Provider);
			}
			else {
				ks = KeyStore.getInstance(directUserKeystoreType, directUserKeystoreProvider);
				fis = new FileInputStream(directUserKeystore);
			}
			// Both the keystore and key passwords may be stored with an algorithm prefix and are
			// decrypted just before use.
			String pwrd = decryptSecretString(directUserKeystorePass);
			ks.load(fis, pwrd.toCharArray());
			String keyPass = decryptSecretString(directUserKeyPass);
			privateKey = (PrivateKey) ks.getKey(directUserAlias, keyPass.toCharArray());
			// getKey returns null when the alias has no key entry, so this turns a missing alias
			// into an exception that names the user.
			if(privateKey == null){
				throw new Exception("The Private key retrieved for the DirectUser " + userCodeValue + " is null.  Please check the certificate "
						+ "being used for the DirectUser. ");
			}
		} finally {
			// The file stream is closed whether loading succeeds or throws; the PKCS#11 path never
			// opens one.
			if (fis != null) {
				fis.close();
			}
		}

		return privateKey;
	}
	
	/**
	 * Returns a cached provider when present. The two PKCS#11 classes are loaded by name and built
	 * through their single-String constructors with the config file path, so only the class for
	 * the chosen provider must be on the classpath. Any other name is looked up among installed
	 * providers with Security.getProvider. The built provider is not registered with Security;
	 * callers pass the object directly.
	 */
	protected Provider getProvider(String directUserProvider, String pkcs11ConfigFile) throws Exception
	{
		Provider provider = providerMap.get(directUserProvider);
		if(provider != null) return provider;
		Class pkcs11Class;
		Constructor construct;
		
		if(directUserProvider.equals("SunPKCS11")){
			pkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
			construct = pkcs11Class.getConstructor(new Class[]{java.lang.String.class});
			provider = (Provider)construct.newInstance(new Object[]{pkcs11ConfigFile});
		} else if (directUserProvider.equals("IBMPKCS11Impl")) {
			pkcs11Class = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl");
			construct = pkcs11Class.getConstructor(new Class[]{java.lang.String.class});
			provider = (Provider)construct.newInstance(new Object[]{pkcs11ConfigFile});
		}
		else {
			provider = Security.getProvider(directUserProvider);
		}
		
		// Security.getProvider gives null for an unknown name. That null is stored too, but
		// because a null entry fails the cache check, the lookup repeats on the next call.
		providerMap.put(directUserProvider, provider);
		
		return provider;
	}

	
	/**
	 * True when value starts with "{" followed by any trimmed key: key "X" matches "{X...". This
	 * is a prefix test only, so key "AB" would also match "{ABC...". The value is not trimmed, so
	 * a leading space means no match.
	 */
	protected static boolean startWithValidAlgorithmKey(Set<String> keys,
			String value) {
		boolean startWithKey = false;
		for (String key : keys) {
			if (value.startsWith("{" + key.trim())) {
				startWithKey = true;
				break;
			}
		}
		return startWithKey;
	}
	
	protected static final String decryptSecretString(String input)
			throws Exception 
	{
		// If there is no algorithm spec, then return input itself
		if (!startWithValidAlgorithmKey(ObfuscateSecretsHelper.getPBEAlgorithmMap().keySet(), input)) { 
			return input;
		}
		return ObfuscateSecretsHelper
				.parseObfuscatedSecretAndDecrypt(input);
	}

}
