// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1004.
 */
public class DeviceException extends BaseException {

	private static final long serialVersionUID = 1L;

	/** Creates the fault. */
	public DeviceException() {
		super(1004, "Device fault");
	}
}
