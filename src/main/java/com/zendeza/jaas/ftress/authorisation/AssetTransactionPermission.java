package com.zendeza.jaas.ftress.authorisation;

/**
 * Permission to run a 4TRESS transaction on asset sets: those of the actions, each of which must be granted, or else the configured AssetSetName.
 */
public class AssetTransactionPermission extends FtressPermission {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the transaction code; without actions, several comma-separated codes, each checked
	 */
	public AssetTransactionPermission(String name) {
		// The name is compared as whole text, so "T_A,T_B" is not equal to "T_B,T_A" and does not
		// imply it.
		super(name, null);
	}

	/**
	 * @param name the transaction code; without actions, several comma-separated codes, each checked
	 * @param actions the comma-separated asset set codes
	 */
	public AssetTransactionPermission(String name, String actions) {
		// The actions are also compared as whole text, with their order counting.
		super(name, actions);
	}
}
