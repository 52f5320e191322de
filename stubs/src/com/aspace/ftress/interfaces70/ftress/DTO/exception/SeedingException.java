// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1011.
 */
public class SeedingException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final String authenticationTypeCode;

	/** @param authenticationTypeCode the authentication type code */
	public SeedingException(String authenticationTypeCode) {
		super(1011, "Seeding not supported: " + authenticationTypeCode);
		this.authenticationTypeCode = authenticationTypeCode;
	}

	/** @return the authentication type code */
	public String getAuthenticationTypeCode() {
		return authenticationTypeCode;
	}
}
