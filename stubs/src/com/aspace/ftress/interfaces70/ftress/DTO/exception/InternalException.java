// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1005: an internal failure whose message is set after
 * construction.
 */
public class InternalException extends BaseException {

	private static final long serialVersionUID = 1L;

	private String internalMessage;

	/** Creates the fault with no message. */
	public InternalException() {
		super(1005, null);
	}

	/** @param internalMessage the message that getMessage() returns */
	public void setInternalMessage(String internalMessage) {
		this.internalMessage = internalMessage;
	}

	@Override
	public String getMessage() {
		return internalMessage;
	}
}
