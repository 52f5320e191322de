// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

/**
 * Stand-in 4TRESS code type.
 */
public class SecurityDomain extends AbstractCode {

	private static final long serialVersionUID = 1L;

	/** Creates a code with no value. */
	public SecurityDomain() {
	}

	/** Creates a code with the given value. */
	public SecurityDomain(String code) {
		super(code);
	}
}
