// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in base of the 4TRESS code types: a serializable bean holding one code string.
 */
public abstract class AbstractCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	/** Creates a code with no value. */
	protected AbstractCode() {
	}

	/** Creates a code with the given value. */
	protected AbstractCode(String code) {
		this.code = code;
	}

	/** @return the code value */
	public String getCode() {
		return code;
	}

	/** @param code the code value */
	public void setCode(String code) {
		this.code = code;
	}
}
