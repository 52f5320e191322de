package com.zendeza.jaas.ftress.authorisation;

/**
 * Permission to run a 4TRESS transaction on the user's own group, taken as the asset.
 */
public class UserTransactionPermission extends FtressPermission {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the transaction code
	 */
	public UserTransactionPermission(String name) {
		super(name, null);
	}

	/**
	 * @param name the transaction code
	 * @param actions not read by FtressPolicy
	 */
	public UserTransactionPermission(String name, String actions) {
		// The actions still count in equals and implies, so ("T", "x") is not implied by ("T").
		super(name, actions);
	}
}
