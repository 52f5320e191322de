// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in 4TRESS authentication response: 1 is success.
 */
public class AuthenticationResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private int response;

	private ALSI alsi;

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public ALSI getAlsi() {
		return alsi;
	}

	public void setAlsi(ALSI alsi) {
		this.alsi = alsi;
	}
}
