// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in 4TRESS username and password authentication request.
 */
public class UPAuthenticationRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private AuthenticationTypeCode authenticationTypeCode;

	private String password;

	private UserCode userCode;

	public AuthenticationTypeCode getAuthenticationTypeCode() {
		return authenticationTypeCode;
	}

	public void setAuthenticationTypeCode(AuthenticationTypeCode authenticationTypeCode) {
		this.authenticationTypeCode = authenticationTypeCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public UserCode getUserCode() {
		return userCode;
	}

	public void setUserCode(UserCode userCode) {
		this.userCode = userCode;
	}
}
