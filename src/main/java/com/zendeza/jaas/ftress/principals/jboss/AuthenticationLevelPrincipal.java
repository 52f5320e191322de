package com.zendeza.jaas.ftress.principals.jboss;

import com.zendeza.jaas.ftress.principals.NamedPrincipal;

/**
 * An authentication type that a 4TRESS session used.
 */
public class AuthenticationLevelPrincipal extends NamedPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the authentication type code
	 */
	public AuthenticationLevelPrincipal(String name) {
		// This principal is equal only to AuthenticationLevelPrincipals that have the same code.
		super(name);
	}
}
