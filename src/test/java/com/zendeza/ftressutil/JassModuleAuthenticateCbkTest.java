package com.zendeza.ftressutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSISession;
import com.zendeza.jaas.ftress.authentication.SessionPoolException;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JassModuleAuthenticateCbkTest {

	/** An obfuscated "module-secret". */
	static final String OBFUSCATED = "{PBEWithSHA1AndDESede}VtBjCWbmhNX24ftoNn5LSBMZBNvV9azl";

	/**
	 * Builds the smallest option set for password sign-in. Keys ending in ".web" match the "web"
	 * suffix passed to init.
	 */
	static Map<String, String> passwordOptions(String ftressIP, String password) {
		Map<String, String> options = new HashMap<String, String>();
		options.put("DirectChannelCode", "CH_DIRECT");
		options.put("LoginModuleUserAuthType", "AT_SYSLOG");
		options.put("LoginmoduleUserCode.web", "module");
		// A null password is stored as is, because HashMap allows null values; the PKI test then
		// removes the key.
		options.put("LoginModuleUserPassword.web", password);
		options.put("FtressIP", ftressIP);
		options.put("AuthenticatorEndPoint", "/services/Authenticator70");
		return options;
	}

	/**
	 * Gives an ALSI stamped minutesAgo minutes before now, so checkSession can be tried at a
	 * chosen age; the negative add moves the calendar back.
	 */
	private static ALSI stamped(int minutesAgo) {
		ALSI alsi = new ALSI();
		Calendar stamp = Calendar.getInstance();
		stamp.add(Calendar.MINUTE, -minutesAgo);
		alsi.setTimeStamp(stamp);
		return alsi;
	}

	/** Signs the module in with these options and gives the user and type of its session. */
	private static String signIn(Map<String, String> options) throws Exception {
		JassModuleAuthenticateCbk callback = new JassModuleAuthenticateCbk();
		callback.init("web", options);
		ALSI alsi = (ALSI) callback.authenticate("DOMAIN");
		// A fresh FtressServices reads the session from the same server's Authenticator endpoint.
		// The result joins user code and first unique authentication type, e.g. "module
		// AT_SYSLOG".
		ALSISession session = new FtressServices().getSessionData(alsi, StandIn.domain(), StandIn.endpoint("Authenticator"));
		return session.getUserCode().getCode() + " " + session.getUniqueAuthenticationTypes()[0].getCode();
	}

	@Test
	public void passwordSignInGivesTheModulesDirectSession() throws Exception {
		assertEquals("module AT_SYSLOG", signIn(passwordOptions(StandIn.url(), "module-secret")));

		JassModuleAuthenticateCbk callback = new JassModuleAuthenticateCbk();
		callback.init("web", passwordOptions(StandIn.url(), OBFUSCATED));
		ALSI module = (ALSI) callback.authenticate("DOMAIN");
		// StandIn.alice signs alice in through the module's ALSI on channel CH_WEB, so getting
		// "alice" back shows the module session was accepted.
		assertEquals("alice", new FtressServices().getSessionData(StandIn.alice(new FtressServices(), module), StandIn.domain(),
				StandIn.endpoint("Authenticator")).getUserCode().getCode());
	}

	@Test
	public void aWrongPasswordIsAnAuthenticationFailure() throws Exception {
		JassModuleAuthenticateCbk callback = new JassModuleAuthenticateCbk();
		callback.init("web", passwordOptions(StandIn.url(), "wrong"));
		try {
			callback.authenticate("DOMAIN");
			// Reached only if authenticate returns normally instead of throwing.
			fail();
		} catch (SessionPoolException expected) {
			assertEquals(SessionPoolException.ErrorType.AUTHENTICATION_FAILURE, expected.getErrorType());
		}
	}

	@Test
	public void pkiSignInSignsWithTheKeystoresKey() throws Exception {
		Path keystore = Files.createTempFile("module", ".p12");
		try (OutputStream out = Files.newOutputStream(keystore)) {
			FtressServicesTest.keystore().store(out, "changeit".toCharArray());
		}
		Map<String, String> options = passwordOptions(StandIn.url(), null);
		// PKI mode signs instead of sending a password, so the password key is dropped.
		options.remove("LoginModuleUserPassword.web");
		options.put("LoginModuleUserAuthType", "AT_SYSPKI");
		// Uses the name of whichever provider the running JVM serves PKCS12 from, so the option
		// matches the JDK.
		options.put("DirectUserKeystoreProvider", KeyStore.getInstance("PKCS12").getProvider().getName());
		options.put("DirectUserKeystore", keystore.toString());
		options.put("DirectUserKeystoreType", "PKCS12");
		options.put("DirectUserKeystorePass", "{PBEWithMD5AndDES}eZxdq1PBLBbd/HEEUYoKnuVs6W8ZNFly");
		options.put("DirectUserKeyPass.web", "changeit");
		options.put("DirectUserAlias.web", "module");
		// SHA256withECDSA needs an EC private key under the alias given in DirectUserAlias.web.
		options.put("DirectUserSignAlgorithm", "SHA256withECDSA");
		options.put("DirectUserSignProvider", "SunEC");

		try {
			assertEquals("module AT_SYSPKI", signIn(options));
		} finally {
			// The temporary keystore is deleted even when sign-in fails.
			Files.delete(keystore);
		}
	}

	@Test
	public void rmiModeReachesTheServerOfItsOptions() throws Exception {
		// FtressIP is null: in RMI mode the server is reached through JNDI, with
		// InitialContextFactory naming the factory class and ProviderURL the address.
		Map<String, String> options = passwordOptions(null, "module-secret");
		options.put("Mode", "RMI");
		options.put("InitialContextFactory", "ftress.standin.StandInContextFactory");
		options.put("ProviderURL", StandIn.url());

		assertEquals("module AT_SYSLOG", signIn(options));
	}

	@Test
	public void initRefusesAMissingRequiredOption() throws Exception {
		// Each required key is removed in turn from otherwise complete options. init must throw
		// IllegalArgumentException, and the message must name the key without ".web", e.g.
		// "LoginModuleUserPassword.web" gives "LoginModuleUserPassword".
		for (String required : new String[] {"DirectChannelCode", "LoginmoduleUserCode.web", "LoginModuleUserPassword.web", "FtressIP"}) {
			Map<String, String> options = passwordOptions("http://localhost", "module-secret");
			options.remove(required);
			try {
				new JassModuleAuthenticateCbk().init("web", options);
				// The message names the key whose absence init let through.
				fail(required);
			} catch (IllegalArgumentException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains(required.replace(".web", "")));
			}
		}
	}

	@Test
	public void checkSessionFollowsDirectSessionDuration() throws Exception {
		JassModuleAuthenticateCbk callback = new JassModuleAuthenticateCbk();
		Map<String, String> options = passwordOptions("http://localhost", "module-secret");
		callback.init("web", options);
		// With the default duration, an ALSI 600 minutes old is not yet reported.
		assertFalse(callback.checkSession(stamped(600)));

		options.put("DirectSessionDuration", "30");
		// Same callback and same map, now holding a 30-minute DirectSessionDuration.
		callback.init("web", options);
		assertTrue(callback.checkSession(stamped(40)));
		// stamped(30) is already a few milliseconds past 30 minutes when checked, so true here
		// does not settle whether exactly 30 minutes counts.
		assertTrue(callback.checkSession(stamped(30)));
		assertFalse(callback.checkSession(stamped(10)));
	}

	@Test
	public void decryptsObfuscatedSecretsAndPassesPlainOnes() throws Exception {
		// Text without an {ALGORITHM} prefix passes through unchanged; prefixed text is decrypted
		// for both PBE algorithms used in the options above.
		assertEquals("module-secret", JassModuleAuthenticateCbk.decryptSecretString("module-secret"));
		assertEquals("module-secret", JassModuleAuthenticateCbk.decryptSecretString(OBFUSCATED));
		assertEquals("changeit", JassModuleAuthenticateCbk.decryptSecretString("{PBEWithMD5AndDES}eZxdq1PBLBbd/HEEUYoKnuVs6W8ZNFly"));
	}
}
