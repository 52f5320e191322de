// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in base of the 4TRESS faults. Each kind carries its own error code number, so a caller
 * can tell the faults apart by getErrorCode() alone.
 */
public abstract class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	/**
	 * @param errorCode the number of this kind of fault
	 * @param message the detail message
	 */
	protected BaseException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/** @return the number of this kind of fault */
	public int getErrorCode() {
		return errorCode;
	}
}
