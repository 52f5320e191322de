package com.zendeza.ftressutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JassModuleAuthenticateCbkTest {

	/** An obfuscated "module-secret". */
	static final String OBFUSCATED = "{PBEWithSHA1AndDESede}VtBjCWbmhNX24ftoNn5LSBMZBNvV9azl";

	static Map<String, String> passwordOptions(String ftressIP, String password) {
		Map<String, String> options = new HashMap<String, String>();
		options.put("DirectChannelCode", "CH_DIRECT");
		options.put("LoginModuleUserAuthType", "AT_SYSLOG");
		options.put("LoginmoduleUserCode.web", "module");
		options.put("LoginModuleUserPassword.web", password);
		options.put("FtressIP", ftressIP);
		options.put("AuthenticatorEndPoint", "/services/Authenticator70");
		return options;
	}

	private static ALSI stamped(int minutesAgo) {
		ALSI alsi = new ALSI();
		Calendar stamp = Calendar.getInstance();
		stamp.add(Calendar.MINUTE, -minutesAgo);
		alsi.setTimeStamp(stamp);
		return alsi;
	}

	@Test
	public void initRefusesAMissingRequiredOption() throws Exception {
		for (String required : new String[] {"DirectChannelCode", "LoginmoduleUserCode.web", "LoginModuleUserPassword.web", "FtressIP"}) {
			Map<String, String> options = passwordOptions("http://localhost", "module-secret");
			options.remove(required);
			try {
				new JassModuleAuthenticateCbk().init("web", options);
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
		assertFalse(callback.checkSession(stamped(600)));

		options.put("DirectSessionDuration", "30");
		callback.init("web", options);
		assertTrue(callback.checkSession(stamped(40)));
		assertTrue(callback.checkSession(stamped(30)));
		assertFalse(callback.checkSession(stamped(10)));
	}

	@Test
	public void decryptsObfuscatedSecretsAndPassesPlainOnes() throws Exception {
		assertEquals("module-secret", JassModuleAuthenticateCbk.decryptSecretString("module-secret"));
		assertEquals("module-secret", JassModuleAuthenticateCbk.decryptSecretString(OBFUSCATED));
		assertEquals("changeit", JassModuleAuthenticateCbk.decryptSecretString("{PBEWithMD5AndDES}eZxdq1PBLBbd/HEEUYoKnuVs6W8ZNFly"));
	}
}
