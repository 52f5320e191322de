package com.zendeza.ftressutil.exceptions;

/**
 * Thrown by FtressServices for every failed 4TRESS call. The error code is the 4TRESS fault's
 * own, or 10400 (no usable endpoint) or 10401 (no connection).
 */
public class FtressServicesException extends DescribedException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause the failure of the call
	 */
	public FtressServicesException(Throwable cause) {
		// The cause is kept for the caller, for example the ALSIInvalidException of an RMI call.
		super(cause);
	}

	/**
	 * @param message what failed
	 */
	public FtressServicesException(String message) {
		super(message);
	}
}
