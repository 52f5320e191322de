// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in 4TRESS audited request parameter.
 */
public class AuthenticationRequestParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
