// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1001.
 */
public class ALSIInvalidException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final boolean indirectALSI;

	/** @param indirectALSI whether the ALSI is an indirect session's */
	public ALSIInvalidException(boolean indirectALSI) {
		super(1001, "ALSI invalid" + (indirectALSI ? " (indirect)" : ""));
		this.indirectALSI = indirectALSI;
	}

	/** @return whether the ALSI is an indirect session's */
	public boolean isIndirectALSI() {
		return indirectALSI;
	}
}
