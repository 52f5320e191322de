// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in 4TRESS session transfer request.
 */
public class SessionTransferRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
