package com.zendeza.jaas.ftress.principals;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named group of principals, such as the "Roles" group of a user's 4TRESS roles. The
 * container reads the members through members().
 */
public class SimpleFtressGroup extends NamedPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * The set keeps the order of adding and drops duplicates by the members' equals. Adding
	 * SimpleFtressPrincipal("R_VIEW") twice keeps one member.
	 */
	private final Set<Principal> members = new LinkedHashSet<Principal>();

	/**
	 * @param name the name of the group
	 */
	public SimpleFtressGroup(String name) {
		// Groups are equal by name alone. Two "Roles" groups with different members are equal, so
		// a Subject keeps only one of them.
		super(name);
	}

	/**
	 * @param member the principal to add
	 * @return true when the principal was not a member yet
	 */
	public boolean addMember(Principal member) {
		return members.add(member);
	}

	/**
	 * @return the members, in the order they were added
	 */
	public Enumeration<Principal> members() {
		// The enumeration reads the live set. Adding a member while it is being read makes it
		// throw ConcurrentModificationException.
		return Collections.enumeration(members);
	}
}
