// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1007.
 */
public class InvalidParameterException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final String parameterName;

	/** @param parameterName the name of the invalid parameter */
	public InvalidParameterException(String parameterName) {
		super(1007, "Invalid parameter: " + parameterName);
		this.parameterName = parameterName;
	}

	/** @return the name of the invalid parameter */
	public String getParameterName() {
		return parameterName;
	}
}
