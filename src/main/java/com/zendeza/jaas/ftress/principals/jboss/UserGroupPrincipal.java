package com.zendeza.jaas.ftress.principals.jboss;

import com.zendeza.jaas.ftress.principals.NamedPrincipal;

/**
 * The 4TRESS user group of a session's user.
 */
public class UserGroupPrincipal extends NamedPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the user group code
	 */
	public UserGroupPrincipal(String name) {
		// This principal is equal only to UserGroupPrincipals that have the same code.
		super(name);
	}
}
