// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.exception;

/**
 * Stand-in 4TRESS fault, error code 1009.
 */
public class ObjectNotFoundException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final String identifier;

	/** @param identifier the identifier not found */
	public ObjectNotFoundException(String identifier) {
		super(1009, "Not found: " + identifier);
		this.identifier = identifier;
	}

	/** @return the identifier not found */
	public String getIdentifier() {
		return identifier;
	}
}
