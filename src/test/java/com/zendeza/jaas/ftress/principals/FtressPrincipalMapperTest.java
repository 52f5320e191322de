/*
 * Tests how FtressPrincipalMapper turns the map from FtressServices.createPrincipalsMap into an
 * ordered Principal array. map() builds one fixed session: alice in group CUSTOMERS with role
 * R_VIEW, her ALSI P1, the module's ALSI A1, channel CH_WEB and domain DOMAIN. Only the
 * authentication types vary between tests. The assertions fix the slot order: user, authentication
 * types, group, user's ALSI, Roles group, module's ALSI, channel, domain.
 */
package com.zendeza.jaas.ftress.principals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSISession;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.GroupCode;
import com.aspace.ftress.interfaces70.ftress.DTO.Role;
import com.aspace.ftress.interfaces70.ftress.DTO.RoleCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;
import com.zendeza.ftressutil.FtressServices;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.AuthenticationLevelPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.UserGroupPrincipal;

import java.security.Principal;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;

public class FtressPrincipalMapperTest {

	private static ALSI alsi(String value) {
		ALSI alsi = new ALSI();
		alsi.setAlsi(value);
		alsi.setTimeStamp(Calendar.getInstance());
		return alsi;
	}

	private static Principal[] map(AuthenticationTypeCode[] types) {
		ALSISession session = new ALSISession();
		session.setUserCode(new UserCode("alice"));
		session.setUniqueAuthenticationTypes(types);
		session.setGroupCode(new GroupCode("CUSTOMERS"));
		Role role = new Role();
		role.setCode(new RoleCode("R_VIEW"));
		// Argument order: session, the user's ALSI "P1", roles, the module's ALSI "A1", channel,
		// domain.
		return new FtressPrincipalMapper().mapToPrincipals(new FtressServices().createPrincipalsMap(session, alsi("P1"),
				new Role[] {role}, alsi("A1"), new ChannelCode("CH_WEB"), new SecurityDomain("DOMAIN")));
	}

	@Test
	public void mapsTheSessionToPrincipalsInTheirOrder() {
		Principal[] principals = map(new AuthenticationTypeCode[] {new AuthenticationTypeCode("AT_CUSTPW"), new AuthenticationTypeCode("AT_CUSTPKI")});

		SimpleFtressGroup roles = new SimpleFtressGroup("Roles");
		roles.addMember(new SimpleFtressPrincipal("R_VIEW"));
		// Two authentication types give nine entries, one slot per type between the user and the
		// group.
		assertArrayEquals(new Principal[] {new SimpleFtressPrincipal("alice"), new AuthenticationLevelPrincipal("AT_CUSTPW"),
				new AuthenticationLevelPrincipal("AT_CUSTPKI"), new UserGroupPrincipal("CUSTOMERS"), new ALSIPrincipal("P1"), roles,
				new ALSIPrincipal("A1"), new ChannelCodePrincipal("CH_WEB"), new DomainPrincipal("DOMAIN")}, principals);
		// Index 4 holds the user's ALSI, which is not direct; index 6 holds the module's, which
		// is.
		assertFalse(((ALSIPrincipal) principals[4]).isDirectAlsi());
		assertTrue(((ALSIPrincipal) principals[6]).isDirectAlsi());
		// Members are compared separately, so the R_VIEW role inside the Roles group is checked as
		// well as the group.
		assertEquals(Collections.list(roles.members()), Collections.list(((SimpleFtressGroup) principals[5]).members()));
	}

	@Test
	public void keepsOneEmptySlotWithoutAuthenticationTypes() {
		// With null types, one null slot stays at index 1 rather than the array closing up. The
		// group therefore sits at 2 and the domain at 7, against 8 when there are two types.
		Principal[] principals = map(null);

		assertEquals(8, principals.length);
		assertNull(principals[1]);
		assertEquals(new UserGroupPrincipal("CUSTOMERS"), principals[2]);
		assertEquals(new DomainPrincipal("DOMAIN"), principals[7]);
	}
}
