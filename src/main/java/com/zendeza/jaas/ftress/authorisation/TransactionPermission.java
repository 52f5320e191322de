package com.zendeza.jaas.ftress.authorisation;

/**
 * Permission to run a 4TRESS transaction, granted when the user's group holds it.
 */
public class TransactionPermission extends FtressPermission {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the transaction code
	 */
	public TransactionPermission(String name) {
		super(name, null);
	}

	/**
	 * @param name the transaction code
	 * @param actions not read by FtressPolicy
	 */
	public TransactionPermission(String name, String actions) {
		// The actions still count in equals and implies, so ("T", "x") is not implied by ("T").
		super(name, actions);
	}
}
