package com.zendeza.jaas.exceptions;

import com.zendeza.ftressutil.exceptions.DescribedException;

/**
 * Thrown by the JAAS module classes, such as FtressPolicy when its configuration cannot be
 * loaded.
 */
public class JaasModuleException extends DescribedException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with no cause.
	 */
	public JaasModuleException() {
	}

	/**
	 * @param cause the failure
	 */
	public JaasModuleException(Throwable cause) {
		// The reason, action and error code stay unset unless the thrower sets them.
		super(cause);
	}
}
