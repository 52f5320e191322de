package com.zendeza.jaas.ftress.authorisation;

/**
 * Permission to use a 4TRESS function, with no condition or for every user group of the actions (OWN_GROUP being the user's own group).
 */
public class FunctionPermission extends FtressPermission {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the function code
	 */
	public FunctionPermission(String name) {
		super(name, null);
	}

	/**
	 * @param name the function code
	 * @param actions the comma-separated user group codes
	 */
	public FunctionPermission(String name, String actions) {
		// For example, FunctionPermission("F_EDIT", "OWN_GROUP") and FunctionPermission("F_EDIT")
		// are different permissions.
		super(name, actions);
	}
}
