// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.device;

import java.io.Serializable;

/**
 * Stand-in 4TRESS device authentication challenge.
 */
public class AuthenticationChallenge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String challenge;

	public String getChallenge() {
		return challenge;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
}
