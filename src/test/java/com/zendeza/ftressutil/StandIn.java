package com.zendeza.ftressutil;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.UPAuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;

import ftress.standin.StandInServer;

import java.nio.file.Paths;

/**
 * The stand-in 4TRESS server of the tests, started once with src/test/resources/ftress-test.properties.
 */
public final class StandIn {

	/**
	 * Started on first use and shared by every test in the JVM. It is not stopped here.
	 */
	private static StandInServer server;

	private StandIn() {
	}

	/** @return the base URL of the running stand-in */
	public static synchronized String url() throws Exception {
		// The synchronized method keeps two first callers from starting two servers.
		if (server == null) {
			// The relative path resolves against the working directory, so tests must run from the
			// project root.
			server = new StandInServer(0, Paths.get("src/test/resources/ftress-test.properties"));
		}
		return server.baseUrl();
	}

	/** @return the endpoint of a service, such as Authenticator */
	public static String endpoint(String service) throws Exception {
		// For example, "Authenticator" gives url() + "/services/Authenticator70", the same path as
		// the AuthenticatorEndPoint option.
		return url() + "/services/" + service + "70";
	}

	/** @return a channel code */
	public static ChannelCode channel(String code) {
		ChannelCode channel = new ChannelCode(code);
		channel.setAllChannels(false);
		return channel;
	}

	/** @return the domain of the test data */
	public static SecurityDomain domain() {
		return new SecurityDomain("DOMAIN");
	}

	/** @return a password sign-in request */
	public static UPAuthenticationRequest password(String user, String type, String password) {
		UPAuthenticationRequest request = new UPAuthenticationRequest();
		request.setUserCode(new UserCode(user));
		request.setAuthenticationTypeCode(new AuthenticationTypeCode(type));
		request.setPassword(password);
		return request;
	}

	/** @return the ALSI of a new direct session of the module's user */
	public static ALSI module(FtressServices services) throws Exception {
		// The same user, type and password as passwordOptions with "module-secret".
		return services.authenticateModule(channel("CH_DIRECT"), password("module", "AT_SYSLOG", "module-secret"), domain(),
				endpoint("Authenticator")).getAlsi();
	}

	/** @return the ALSI of a new indirect session of alice, opened by the module's session */
	public static ALSI alice(FtressServices services, ALSI module) throws Exception {
		// alice signs in on CH_WEB through the module's session, not on CH_DIRECT.
		return services.authenticateCustomerUP(module, channel("CH_WEB"), password("alice", "AT_CUSTPW", "alice-pw"), domain(),
				endpoint("Authenticator")).getAlsi();
	}
}
