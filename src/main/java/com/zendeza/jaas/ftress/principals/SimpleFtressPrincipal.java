package com.zendeza.jaas.ftress.principals;

/**
 * A 4TRESS user, or a member of a principal group, known by its code.
 */
public class SimpleFtressPrincipal extends NamedPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the code
	 */
	public SimpleFtressPrincipal(String name) {
		// A user principal never equals a principal of another class that has the same code.
		super(name);
	}
}
