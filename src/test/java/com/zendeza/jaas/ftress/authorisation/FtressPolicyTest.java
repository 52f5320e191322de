/*
 * Tests FtressPolicy placed ahead of the JVM's earlier policy inside FtressCompositePolicy,
 * checking permissions for a Subject built from a real sign-in of alice. Class setup writes
 * ftressPolicy.properties at the root the test classes load from, so the policy reaches the
 * StandIn server. It then signs the module and alice in and maps session, roles and both ALSIs to
 * principals through FtressPrincipalMapper. Each test installs a fresh composite and restores the
 * earlier policy afterwards, so tests that refresh or destroy it leave nothing behind.
 */
package com.zendeza.jaas.ftress.authorisation;

import static com.zendeza.ftressutil.StandIn.alice;
import static com.zendeza.ftressutil.StandIn.channel;
import static com.zendeza.ftressutil.StandIn.domain;
import static com.zendeza.ftressutil.StandIn.endpoint;
import static com.zendeza.ftressutil.StandIn.module;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;
import com.zendeza.ftressutil.FtressServices;
import com.zendeza.ftressutil.StandIn;
import com.zendeza.jaas.ftress.principals.FtressPrincipalMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.Permission;
import java.security.Policy;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Objects;
import java.util.PropertyPermission;

import javax.security.auth.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FtressPolicyTest {

	/**
	 * Captured at class load, before any test installs a policy; it is both the composite's
	 * fallback and what uninstall restores.
	 */
	private static final Policy before = Policy.getPolicy();

	/**
	 * Shared by all tests; refreshReloadsTheConfiguration rewrites it and must put it back.
	 */
	private static Path config;

	/**
	 * Filled once in signIn and used by every check.
	 */
	private static final Subject subject = new Subject();

	/** Points ftressPolicy.properties of the test classpath at the stand-in, or elsewhere. */
	private static void configure(String ftressIP) throws Exception {
		// Files.writeString replaces the whole file, so every key is written each time.
		// AssetSetName ACCOUNTS is the asset set checked when an AssetTransactionPermission names
		// none.
		Files.writeString(config, "FtressIP=" + ftressIP + "\nMode=SOAP\nAssetAuthorisorEndPoint=/services/AssetAuthorisor70\n"
				+ "AuthorisorEndPoint=/services/Authorisor70\nUserFunctionPrivilegeManagerEndPoint=/services/UserFunctionPrivilegeManager70\n"
				+ "AssetSetName=ACCOUNTS\n");
	}

	@BeforeClass
	public static void signIn() throws Exception {
		config = Paths.get(FtressPolicyTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("ftressPolicy.properties");
		configure(StandIn.url());
		FtressServices services = new FtressServices();
		ALSI module = module(services);
		ALSI alice = alice(services, module);
		// createPrincipalsMap takes alice's session data, her ALSI, her customer roles fetched
		// through the module's session on CH_WEB, the module's ALSI, the channel and the domain.
		Principal[] principals = new FtressPrincipalMapper().mapToPrincipals(services.createPrincipalsMap(
				services.getSessionData(alice, domain(), endpoint("Authenticator")), alice,
				services.getCustomerRoles(module, channel("CH_WEB"), new UserCode("alice"), domain(), endpoint("RoleManager")),
				module, channel("CH_WEB"), domain()));
		// The mapper can leave null slots, as its own test shows when there are no authentication
		// types, so nulls are skipped before adding.
		Arrays.stream(principals).filter(Objects::nonNull).forEach(subject.getPrincipals()::add);
	}

	@Before
	public void install() throws Exception {
		// A new FtressPolicy per test keeps refresh or destroy in one test from carrying over.
		Policy.setPolicy(new FtressCompositePolicy(Arrays.asList(new FtressPolicy(), before)));
	}

	@After
	public void uninstall() {
		Policy.setPolicy(before);
	}

	private static boolean granted(Permission permission) {
		try {
			// doAsPrivileged with a null context limits the check to this code's domain combined
			// with the subject's principals, ignoring the caller's stack.
			Subject.doAsPrivileged(subject, (PrivilegedAction<Void>) () -> {
				AccessController.checkPermission(permission);
				return null;
			}, null);
			return true;
		} catch (AccessControlException denied) {
			// Only AccessControlException counts as a denial; any other exception fails the test.
			return false;
		}
	}

	@Test
	public void transactionPermissionFollowsTheGroupsTransactions() {
		assertTrue(granted(new TransactionPermission("T_VIEW")));
		assertFalse(granted(new TransactionPermission("T_PAY")));
	}

	@Test
	public void userTransactionPermissionTakesTheUsersGroupAsAsset() {
		assertTrue(granted(new UserTransactionPermission("T_OWN")));
		assertFalse(granted(new UserTransactionPermission("T_PAY")));
	}

	@Test
	public void assetTransactionPermissionNeedsEveryAssetSet() {
		// With an asset-set list, the transaction must be allowed on every listed set, so LOANS
		// alone makes the second check fail.
		assertTrue(granted(new AssetTransactionPermission("T_PAY", "ACCOUNTS,SAVINGS")));
		assertFalse(granted(new AssetTransactionPermission("T_PAY", "ACCOUNTS,LOANS")));
	}

	@Test
	public void assetTransactionPermissionWithoutActionsChecksEachTransactionOnAssetSetName() {
		// Without actions, each listed transaction is checked on ACCOUNTS from the configuration,
		// and all must pass; T_OWN fails there.
		assertTrue(granted(new AssetTransactionPermission("T_PAY,T_VIEW")));
		assertFalse(granted(new AssetTransactionPermission("T_PAY,T_OWN")));
		assertFalse(granted(new AssetTransactionPermission("T_OWN", "")));
	}

	@Test
	public void functionPermissionFollowsGroupConditions() {
		assertTrue(granted(new FunctionPermission("F_EDIT", "CUSTOMERS")));
		assertTrue(granted(new FunctionPermission("F_EDIT", "OWN_GROUP")));
		// Every listed group condition must hold, so adding VISITORS denies a grant that OWN_GROUP
		// alone allows.
		assertFalse(granted(new FunctionPermission("F_EDIT", "OWN_GROUP,VISITORS")));
		assertTrue(granted(new FunctionPermission("F_READ")));
		// Without a group list, F_READ is granted and F_EDIT is not: F_EDIT is granted only under
		// the group conditions above.
		assertFalse(granted(new FunctionPermission("F_EDIT")));
	}

	@Test
	public void assetFunctionPermissionFollowsAssetGroupConditions() {
		assertTrue(granted(new AssetFunctionPermission("F_SHARE", "DOCS")));
		assertFalse(granted(new AssetFunctionPermission("F_SHARE", "PHOTOS")));
		assertTrue(granted(new AssetFunctionPermission("F_READ")));
		assertFalse(granted(new AssetFunctionPermission("F_SHARE")));
	}

	@Test
	public void aPermissionOfAnotherKindIsDecidedByTheOtherPolicy() {
		// Permissions of kinds FtressPolicy does not handle are left to the earlier policy.
		assertTrue(granted(new PropertyPermission("java.version", "read")));
		assertFalse(granted(new RuntimePermission("setFactory")));
	}

	@Test
	public void getPermissionsMergesThePoliciesForADomainWithPrincipals() {
		ProtectionDomain domain = new ProtectionDomain(getClass().getProtectionDomain().getCodeSource(), null, getClass().getClassLoader(),
				subject.getPrincipals().toArray(new Principal[0]));

		// The merged result implies a permission that only the earlier policy grants.
		assertTrue(Policy.getPolicy().getPermissions(domain).implies(new PropertyPermission("java.version", "read")));
	}

	@Test
	public void refreshReloadsTheConfiguration() throws Exception {
		try {
			// Nothing listens on port 1, so after refresh the policy cannot reach a server and
			// denies.
			configure("http://localhost:1");
			Policy.getPolicy().refresh();
			assertFalse(granted(new TransactionPermission("T_VIEW")));
		} finally {
			// Restored in finally because the file is shared with every later test.
			configure(StandIn.url());
		}
		Policy.getPolicy().refresh();
		assertTrue(granted(new TransactionPermission("T_VIEW")));
	}

	@Test
	public void destroyInstallsThePolicyBefore() {
		((FtressCompositePolicy) Policy.getPolicy()).destroy();

		// uninstall runs afterwards and sets the same policy again.
		assertSame(before, Policy.getPolicy());
	}
}
