package com.zendeza.jaas.ftress.principals;

/**
 * The 4TRESS security domain of a session.
 */
public class DomainPrincipal extends NamedPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the security domain code
	 */
	public DomainPrincipal(String name) {
		// A domain principal never equals a principal of another class that has the same name.
		super(name);
	}
}
