// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in 4TRESS device authentication request.
 */
public class AuthenticationRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private AuthenticationTypeCode authenticationTypeCode;

	private int authenticationMode;

	private AuthenticationRequestParameter[] auditedParameters;

	private UserSearchCriteria userSearchCriteria;

	private String challenge;

	private String oneTimePassword;

	public AuthenticationTypeCode getAuthenticationTypeCode() {
		return authenticationTypeCode;
	}

	public void setAuthenticationTypeCode(AuthenticationTypeCode authenticationTypeCode) {
		this.authenticationTypeCode = authenticationTypeCode;
	}

	public void setAuthenticationMode(int authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public void setAuditedParameters(AuthenticationRequestParameter[] auditedParameters) {
		this.auditedParameters = auditedParameters;
	}

	public UserSearchCriteria getUserSearchCriteria() {
		return userSearchCriteria;
	}

	public void setUserSearchCriteria(UserSearchCriteria userSearchCriteria) {
		this.userSearchCriteria = userSearchCriteria;
	}

	public String getChallenge() {
		return challenge;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	public String getOneTimePassword() {
		return oneTimePassword;
	}

	public void setOneTimePassword(String oneTimePassword) {
		this.oneTimePassword = oneTimePassword;
	}
}
