// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1012.
 */
public class SessionTransferException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final String sessionTransferTypeCode;

	/** @param sessionTransferTypeCode the session transfer code refused */
	public SessionTransferException(String sessionTransferTypeCode) {
		super(1012, "Session transfer failed: " + sessionTransferTypeCode);
		this.sessionTransferTypeCode = sessionTransferTypeCode;
	}

	/** @return the session transfer code refused */
	public String getSessionTransferTypeCode() {
		return sessionTransferTypeCode;
	}
}
