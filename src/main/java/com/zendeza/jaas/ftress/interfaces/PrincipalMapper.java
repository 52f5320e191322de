package com.zendeza.jaas.ftress.interfaces;

import java.security.Principal;
import java.util.HashMap;

/**
 * Turns the attributes of a 4TRESS session, as FtressServices.createPrincipalsMap gives them,
 * into JAAS principals.
 */
public interface PrincipalMapper {

	/**
	 * @param userAttributes the attributes under their keys (UserCode, ALSI, Roles, ...)
	 * @return the principals
	 */
	Principal[] mapToPrincipals(HashMap<String, Object> userAttributes);
}
