package com.zendeza.jaas.ftress.authentication;

/**
 * Thrown by the session pools and their callbacks, with the type of the failure.
 */
public class SessionPoolException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The types of failure.
	 */
	public enum ErrorType {
		/** The module's user could not be signed in. */
		AUTHENTICATION_FAILURE
	}

	/**
	 * No constructor checks errorType, so getErrorType can return null.
	 */
	private final ErrorType errorType;

	/**
	 * @param errorType the type of failure
	 * @param cause the failure
	 */
	public SessionPoolException(ErrorType errorType, Throwable cause) {
		super(cause);
		// The cause is kept for the caller, and the type tells what kind of failure happened.
		this.errorType = errorType;
	}

	/**
	 * @param errorType the type of failure
	 * @param message what failed
	 */
	public SessionPoolException(ErrorType errorType, String message) {
		super(message);
		this.errorType = errorType;
	}

	/**
	 * @return the type of failure
	 */
	public ErrorType getErrorType() {
		return errorType;
	}
}
