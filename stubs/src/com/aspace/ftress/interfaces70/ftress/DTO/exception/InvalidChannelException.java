// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1006.
 */
public class InvalidChannelException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final String channelCode;

	/** @param channelCode the unknown channel code */
	public InvalidChannelException(String channelCode) {
		super(1006, "Unknown channel: " + channelCode);
		this.channelCode = channelCode;
	}

	/** @return the unknown channel code */
	public String getChannelCode() {
		return channelCode;
	}
}
