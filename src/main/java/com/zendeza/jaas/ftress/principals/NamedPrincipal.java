package com.zendeza.jaas.ftress.principals;

import java.io.Serializable;
import java.security.Principal;

/**
 * The base of the 4TRESS principals: a principal known by its name. Two principals are equal
 * when they are of the same class and have the same name.
 */
public abstract class NamedPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * @param name the name of the principal
	 */
	protected NamedPrincipal(String name) {
		// The name may be null. It is not checked here.
		this.name = name;
	}

	/**
	 * @return the name of the principal
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		// String.valueOf lets a null name be compared without throwing. Such a name is taken as
		// the text "null".
		return other != null && other.getClass() == getClass() && String.valueOf(name).equals(String.valueOf(((NamedPrincipal) other).name));
	}

	@Override
	public int hashCode() {
		// The hash uses only the name. It stays consistent with equals, because principals that
		// are equal have the same name.
		return String.valueOf(name).hashCode();
	}

	@Override
	public String toString() {
		// This returns null when the name is null.
		return name;
	}
}
