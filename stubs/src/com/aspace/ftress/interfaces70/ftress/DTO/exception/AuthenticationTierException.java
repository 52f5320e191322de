// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1002.
 */
public class AuthenticationTierException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final String atCode;

	/** @param atCode the authentication type code refused */
	public AuthenticationTierException(String atCode) {
		super(1002, "Authentication type not allowed: " + atCode);
		this.atCode = atCode;
	}

	/** @return the authentication type code refused */
	public String getAtCode() {
		return atCode;
	}
}
