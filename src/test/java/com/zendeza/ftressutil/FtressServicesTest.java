/*
 * Runs each FtressServices call against the server behind the statically imported endpoint helper,
 * opening fresh module and user sessions in each test. The tests cover sign-in by password, device
 * and PKI, session transfer, session data, roles, transaction and asset authorisation, function
 * privileges and logout. They also run the calls in RMI mode through JNDI system properties.
 * Further tests check that faults become an FtressServicesException with a reason, an action and
 * an error code, including 10400 and 10401 for an unusable endpoint and a server that cannot be
 * reached.
 */
package com.zendeza.ftressutil;

import static com.zendeza.ftressutil.StandIn.alice;
import static com.zendeza.ftressutil.StandIn.channel;
import static com.zendeza.ftressutil.StandIn.domain;
import static com.zendeza.ftressutil.StandIn.endpoint;
import static com.zendeza.ftressutil.StandIn.module;
import static com.zendeza.ftressutil.StandIn.password;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSISession;
import com.aspace.ftress.interfaces70.ftress.DTO.AssetAuthorisationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AssetCode;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationResponse;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthorisationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionPrivilegeCondition;
import com.aspace.ftress.interfaces70.ftress.DTO.GroupCode;
import com.aspace.ftress.interfaces70.ftress.DTO.Role;
import com.aspace.ftress.interfaces70.ftress.DTO.SessionTransferCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SessionTransferRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.TransactionCode;
import com.aspace.ftress.interfaces70.ftress.DTO.User;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;
import com.aspace.ftress.interfaces70.ftress.DTO.UserSearchCriteria;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ALSIInvalidException;
import com.zendeza.ftressutil.exceptions.FtressServicesException;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.Test;

public class FtressServicesTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own
	 * FtressServices.
	 */
	private final FtressServices services = new FtressServices();

	/** The keystore module.p12, made with keytool, whose certificate the test data registers. */
	static KeyStore keystore() throws Exception {
		KeyStore keystore = KeyStore.getInstance("PKCS12");
		// The PKCS12 store is kept as Base64 text; the MIME decoder accepts the line breaks in the
		// file before the bytes are loaded.
		keystore.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("src/test/resources/module.p12.b64")))),
				"changeit".toCharArray());
		return keystore;
	}

	/**
	 * Returns the FtressServicesException of the call. Any other exception fails the test wrapped
	 * in an AssertionError, and so does a call that completes normally.
	 */
	private static FtressServicesException failure(ThrowingCall call) {
		try {
			call.run();
		} catch (FtressServicesException e) {
			return e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no FtressServicesException");
	}

	/**
	 * Lets the lambdas throw checked exceptions, which Runnable does not allow.
	 */
	interface ThrowingCall {
		void run() throws Exception;
	}

	@Test
	public void authenticateModuleOpensADirectSession() throws Exception {
		AuthenticationResponse response = services.authenticateModule(channel("CH_DIRECT"),
				password("module", "AT_SYSLOG", "module-secret"), domain(), endpoint("Authenticator"));

		// Response 1 is a successful sign-in. The session data read back with the new ALSI names
		// the module user.
		assertEquals(1, response.getResponse());
		assertNotNull(response.getAlsi().getTimeStamp());
		assertEquals("module", services.getSessionData(response.getAlsi(), domain(), endpoint("Authenticator")).getUserCode().getCode());
	}

	@Test
	public void authenticateCustomerUPOpensAnIndirectSession() throws Exception {
		AuthenticationResponse response = services.authenticateCustomerUP(module(services), channel("CH_WEB"),
				password("alice", "AT_CUSTPW", "alice-pw"), domain(), endpoint("Authenticator"));

		assertEquals(1, response.getResponse());
		assertNotNull(response.getAlsi().getAlsi());
	}

	@Test
	public void authenticateCustomerDeviceChecksTheOneTimePassword() throws Exception {
		AuthenticationRequest request = new AuthenticationRequest();
		request.setAuthenticationTypeCode(new AuthenticationTypeCode("AT_CUSTPKI"));
		request.setUserSearchCriteria(new UserSearchCriteria());
		request.getUserSearchCriteria().setUserCode(new UserCode("alice"));
		// The server accepts this one-time password for the user and refuses the other value set
		// below, which gives response 2.
		request.setOneTimePassword("CN=module, O=Stand-in7565359909956031151");
		ALSI module = module(services);

		assertEquals(1, services.authenticateCustomerDevice(module, channel("CH_WEB"), request, domain(), endpoint("Authenticator")).getResponse());
		request.setOneTimePassword("123456");
		assertEquals(2, services.authenticateCustomerDevice(module, channel("CH_WEB"), request, domain(), endpoint("Authenticator")).getResponse());
	}

	@Test
	public void sessionTransferCodeGivesTheSessionOnce() throws Exception {
		ALSI module = module(services);
		ALSI alice = alice(services, module);
		// The code is made from the user's session and redeemed with the module's session.
		SessionTransferCode code = services.createSessionTransferCode(alice, new SessionTransferRequest(), domain(), endpoint("SessionTransfer"));

		assertEquals(alice.getAlsi(), services.retrieveALSIBySessionTransferCode(module, code, domain(), endpoint("SessionTransfer")).getAlsi());
		// A second redemption of the same code must fail with 1012 and the action that names the
		// code.
		FtressServicesException spent = failure(() -> services.retrieveALSIBySessionTransferCode(module, code, domain(), endpoint("SessionTransfer")));
		assertEquals(1012, spent.getErrorCode());
		assertEquals("Check the SessionTransferCode", spent.getAction());
	}

	@Test
	public void getSessionDataGivesUserTypeAndGroup() throws Exception {
		ALSISession session = services.getSessionData(alice(services, module(services)), domain(), endpoint("Authenticator"));

		assertEquals("alice", session.getUserCode().getCode());
		// The first unique authentication type is the one the user signed in with.
		assertEquals("AT_CUSTPW", session.getUniqueAuthenticationTypes()[0].getCode());
		assertEquals("CUSTOMERS", session.getGroupCode().getCode());
	}

	@Test
	public void getCustomerRolesGivesTheUsersRoles() throws Exception {
		Role[] roles = services.getCustomerRoles(module(services), channel("CH_WEB"), new UserCode("alice"), domain(), endpoint("RoleManager"));

		// The roles are expected in this order, R_VIEW before R_PAY.
		assertEquals(2, roles.length);
		assertEquals("R_VIEW", roles[0].getCode().getCode());
		assertEquals("R_PAY", roles[1].getCode().getCode());
	}

	@Test
	public void indirectAuthoriseAssetTransactionFollowsTheGroupsPairs() throws Exception {
		ALSI alice = alice(services, module(services));
		AssetAuthorisationRequest request = new AssetAuthorisationRequest();
		request.setTransactionCode(new TransactionCode("T_PAY"));
		request.setAssetCode(new AssetCode("ACCOUNTS"));

		// The user's ALSI is passed in both session arguments. The group holds T_PAY on ACCOUNTS,
		// so that call gives 1, while LOANS gives 2.
		assertEquals(1, services.indirectAuthoriseAssetTransaction(alice, alice, channel("CH_WEB"), request, domain(), endpoint("AssetAuthorisor")).getResponse());
		request.setAssetCode(new AssetCode("LOANS"));
		assertEquals(2, services.indirectAuthoriseAssetTransaction(alice, alice, channel("CH_WEB"), request, domain(), endpoint("AssetAuthorisor")).getResponse());
	}

	@Test
	public void indirectAuthoriseTransactionFollowsTheGroupsTransactions() throws Exception {
		ALSI module = module(services);
		ALSI alice = alice(services, module);
		AuthorisationRequest request = new AuthorisationRequest();
		request.setTransactionCode(new TransactionCode("T_VIEW"));

		// Unlike the asset call, a plain T_PAY request is refused with 2, so the plain and asset
		// authorisations follow separate grants.
		assertEquals(1, services.indirectAuthoriseTransaction(module, alice, channel("CH_WEB"), request, domain(), endpoint("Authorisor")).getResponse());
		request.setTransactionCode(new TransactionCode("T_PAY"));
		assertEquals(2, services.indirectAuthoriseTransaction(module, alice, channel("CH_WEB"), request, domain(), endpoint("Authorisor")).getResponse());
	}

	@Test
	public void getUserGivesCodeAndGroup() throws Exception {
		User user = services.getUser(module(services), channel("CH_WEB"), new UserCode("alice"), domain(), endpoint("UserManager"));

		assertEquals("alice", user.getUserCode().getCode());
		assertEquals("CUSTOMERS", user.getGroupCode().getCode());
	}

	@Test
	public void hasFunctionPrivilegeFollowsUnlimitedAndLimitedGrants() throws Exception {
		ALSI alice = alice(services, module(services));
		FunctionPrivilegeCondition ownGroup = new FunctionPrivilegeCondition();
		ownGroup.setGroupCode(new GroupCode("CUSTOMERS"));
		FunctionPrivilegeCondition otherGroup = new FunctionPrivilegeCondition();
		otherGroup.setGroupCode(new GroupCode("VISITORS"));

		// F_READ is granted with no limit, so a condition on any group passes, even VISITORS.
		assertTrue(services.hasFunctionPrivilege(alice, channel("CH_WEB"), new FunctionCode("F_READ"),
				new FunctionPrivilegeCondition[] {otherGroup}, domain(), endpoint("UserFunctionPrivilegeManager")));
		assertTrue(services.hasFunctionPrivilege(alice, channel("CH_WEB"), new FunctionCode("F_EDIT"),
				new FunctionPrivilegeCondition[] {ownGroup}, domain(), endpoint("UserFunctionPrivilegeManager")));
		// F_EDIT is limited to the user's own group, so adding a condition outside that group
		// turns the answer to false: every condition must be granted.
		assertFalse(services.hasFunctionPrivilege(alice, channel("CH_WEB"), new FunctionCode("F_EDIT"),
				new FunctionPrivilegeCondition[] {ownGroup, otherGroup}, domain(), endpoint("UserFunctionPrivilegeManager")));
	}

	/**
	 * A String selects the overload that takes a provider name. Any other value, null included,
	 * selects the one given the SunEC Provider object. SHA256withECDSA matches the EC key stored
	 * under the alias "module".
	 */
	private AuthenticationResponse modulePki(Object provider) throws Exception {
		AuthenticationRequest request = new AuthenticationRequest();
		request.setAuthenticationTypeCode(new AuthenticationTypeCode("AT_SYSPKI"));
		PrivateKey key = (PrivateKey) keystore().getKey("module", "changeit".toCharArray());
		if (provider instanceof String) {
			return services.authenticateModuleUsingPKI(channel("CH_DIRECT"), request, new UserCode("module"), new AuthenticationTypeCode("AT_SYSPKI"),
					domain(), key, "SHA256withECDSA", (String) provider, endpoint("Authenticator"));
		}
		return services.authenticateModuleUsingPKI(channel("CH_DIRECT"), request, new UserCode("module"), new AuthenticationTypeCode("AT_SYSPKI"),
				domain(), key, "SHA256withECDSA", Security.getProvider("SunEC"), endpoint("Authenticator"));
	}

	@Test
	public void authenticateModuleUsingPKISignsTheChallengeWithAProviderName() throws Exception {
		assertEquals(1, modulePki("SunEC").getResponse());
	}

	@Test
	public void authenticateModuleUsingPKISignsTheChallengeWithAProvider() throws Exception {
		assertEquals(1, modulePki(null).getResponse());
	}

	@Test
	public void authenticateIndirectUserByPKISendsIssuerAndSerial() throws Exception {
		// The certificate comes from the same keystore. The session data read back must name the
		// user code that was sent.
		AuthenticationResponse response = services.authenticateIndirectUserByPKI(module(services), channel("CH_WEB"),
				new AuthenticationTypeCode("AT_CUSTPKI"), new AuthenticationRequest(), domain(), new UserCode("alice"),
				(X509Certificate) keystore().getCertificate("module"), endpoint("Authenticator"));

		assertEquals(1, response.getResponse());
		assertEquals("alice", services.getSessionData(response.getAlsi(), domain(), endpoint("Authenticator")).getUserCode().getCode());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		ALSI alice = alice(services, module(services));
		services.logout(alice, channel("CH_WEB"), domain(), endpoint("Authenticator"));

		// Once logged out, the ALSI is refused with 1001, and the reason carries the server
		// exception's name and value.
		FtressServicesException e = failure(() -> services.getSessionData(alice, domain(), endpoint("Authenticator")));
		assertEquals(1001, e.getErrorCode());
		assertEquals("ALSIInvalidException = false", e.getReason());
	}

	@Test
	public void rmiModeRunsTheCallsThroughJndi() throws Exception {
		// In RMI mode the JNDI lookup reads its factory and URL from these system properties. The
		// endpoints are therefore passed as null in the calls below.
		System.setProperty("java.naming.factory.initial", "ftress.standin.StandInContextFactory");
		System.setProperty("java.naming.provider.url", StandIn.url());
		try {
			FtressServices rmi = new FtressServices("RMI");
			ALSI module = module(rmi);
			ALSI alice = alice(rmi, module);
			assertEquals("CUSTOMERS", rmi.getSessionData(alice, domain(), null).getGroupCode().getCode());
			assertEquals(2, rmi.getCustomerRoles(module, channel("CH_WEB"), new UserCode("alice"), domain(), null).length);
			rmi.logout(alice, channel("CH_WEB"), domain(), null);
			// In RMI mode the server's ALSIInvalidException is kept as the cause.
			assertTrue(failure(() -> rmi.getSessionData(alice, domain(), null)).getCause() instanceof ALSIInvalidException);
		} finally {
			// Cleared in finally so that a failed assertion does not leave the JNDI settings
			// behind for later tests.
			System.clearProperty("java.naming.factory.initial");
			System.clearProperty("java.naming.provider.url");
		}
	}

	@Test
	public void aServerFaultIsMappedToReasonActionAndCode() {
		FtressServicesException e = failure(() -> services.authenticateModule(channel("CH_NONE"),
				password("module", "AT_SYSLOG", "module-secret"), domain(), endpoint("Authenticator")));

		// A fault for an unknown channel becomes the reason "name = value", a fixed action and the
		// fault's own code, 1006.
		assertEquals("InvalidChannelException = CH_NONE", e.getReason());
		assertEquals("Check the channel code", e.getAction());
		assertEquals(1006, e.getErrorCode());
	}

	@Test
	public void anUnusableEndpointIs10400AndNoServerIs10401() throws Exception {
		// "nullnull" is the result of joining two absent options, as the example does, and gives
		// 10400. The null ALSI is never sent, because no server is reached.
		assertEquals(10400, failure(() -> services.getUser(null, channel("CH_WEB"), new UserCode("alice"), domain(), "nullnull")).getErrorCode());

		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Port 0 asks for a free port; closing the socket leaves nothing listening there, so
			// the call below cannot connect and gives 10401.
			closed = socket.getLocalPort();
		}
		String nobody = "http://localhost:" + closed + "/services/UserManager70";
		assertEquals(10401, failure(() -> services.getUser(null, channel("CH_WEB"), new UserCode("alice"), domain(), nobody)).getErrorCode());
	}

	@Test
	public void aWrongPasswordGivesNoSession() throws Exception {
		AuthenticationResponse response = services.authenticateCustomerUP(module(services), channel("CH_WEB"),
				password("alice", "AT_CUSTPW", "wrong"), domain(), endpoint("Authenticator"));

		// A wrong password is not an exception: the response is anything but 1 and carries no
		// ALSI.
		assertNotEquals(1, response.getResponse());
		assertEquals(null, response.getAlsi());
	}
}
