package com.zendeza.jaas.ftress.authorisation;

import java.security.Permission;
import java.util.Objects;

/**
 * The base of the permissions that FtressPolicy decides by asking 4TRESS. The name is what is
 * asked for (a transaction or function code) and the actions, when given, the comma-separated
 * conditions (asset sets, groups, asset groups). getActions() gives null for a permission
 * without actions.
 */
public abstract class FtressPermission extends Permission {

	private static final long serialVersionUID = 1L;

	/**
	 * A null value is a different value from an empty string, both in equals and in hashCode.
	 */
	private final String actions;

	/**
	 * @param name what is asked for
	 * @param actions the conditions, or null for none
	 */
	protected FtressPermission(String name, String actions) {
		super(name);
		this.actions = actions;
	}

	/**
	 * @return the actions as given, or null when none were given
	 */
	@Override
	public String getActions() {
		return actions;
	}

	/**
	 * @return true for a permission of the same kind, name and actions
	 */
	@Override
	public boolean implies(Permission permission) {
		// Implication is exact equality. There are no wildcards, and "A,B" does not imply "A".
		return equals(permission);
	}

	@Override
	public boolean equals(Object other) {
		// Classes must match exactly. For example, FunctionPermission("F_READ") is not equal to
		// AssetFunctionPermission("F_READ").
		return other != null && other.getClass() == getClass() && getName().equals(((Permission) other).getName())
				&& Objects.equals(actions, ((Permission) other).getActions());
	}

	@Override
	public int hashCode() {
		// The class is part of the hash, to match equals.
		return Objects.hash(getClass(), getName(), actions);
	}
}
