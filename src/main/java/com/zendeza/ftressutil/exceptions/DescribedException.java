package com.zendeza.ftressutil.exceptions;

/**
 * The base of this library's exceptions: the reason and action describe the failure for a
 * person, and the error code identifies it.
 */
public abstract class DescribedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The reason and the action stay null, and the error code stays 0, until the thrower sets
	 * them.
	 */
	private String reason;

	private String action;

	private int errorCode;

	/**
	 * Creates the exception with no cause.
	 */
	protected DescribedException() {
	}

	/**
	 * @param cause the failure
	 */
	protected DescribedException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message what failed
	 */
	protected DescribedException(String message) {
		super(message);
	}

	/** @return why it failed */
	public String getReason() {
		return reason;
	}

	/** @param reason why it failed */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/** @return what to do about the failure */
	public String getAction() {
		return action;
	}

	/** @param action what to do about the failure */
	public void setAction(String action) {
		this.action = action;
	}

	/** @return the error code of the failure */
	public int getErrorCode() {
		return errorCode;
	}

	/** @param errorCode the error code of the failure */
	public void setErrorCode(int errorCode) {
		// The setters can run after construction. The thrower fills in these fields before the
		// exception reaches the caller.
		this.errorCode = errorCode;
	}
}
