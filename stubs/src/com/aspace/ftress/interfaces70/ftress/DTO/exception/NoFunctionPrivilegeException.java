// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1008.
 */
public class NoFunctionPrivilegeException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final String requiredFunctionPrivilege;

	/** @param requiredFunctionPrivilege the function privilege required */
	public NoFunctionPrivilegeException(String requiredFunctionPrivilege) {
		super(1008, "Missing function privilege: " + requiredFunctionPrivilege);
		this.requiredFunctionPrivilege = requiredFunctionPrivilege;
	}

	/** @return the function privilege required */
	public String getRequiredFunctionPrivilege() {
		return requiredFunctionPrivilege;
	}
}
