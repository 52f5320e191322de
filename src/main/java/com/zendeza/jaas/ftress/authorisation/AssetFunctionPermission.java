package com.zendeza.jaas.ftress.authorisation;

/**
 * Permission to use a 4TRESS function, with no condition or for every asset group of the actions.
 */
public class AssetFunctionPermission extends FtressPermission {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the function code
	 */
	public AssetFunctionPermission(String name) {
		// A null actions value means no condition. Under equals, this permission differs from one
		// with actions for the same function.
		super(name, null);
	}

	/**
	 * @param name the function code
	 * @param actions the comma-separated asset group codes
	 */
	public AssetFunctionPermission(String name, String actions) {
		super(name, actions);
	}
}
