// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1003.
 */
public class DeviceAuthenticationException extends BaseException {

	private static final long serialVersionUID = 1L;

	/** Creates the fault. */
	public DeviceAuthenticationException() {
		super(1003, "Device authentication failed");
	}
}
