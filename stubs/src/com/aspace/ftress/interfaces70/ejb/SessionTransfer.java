// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import com.aspace.ftress.interfaces70.ejb.impl.BISessionTransfer;

/**
 * Stand-in for the 4TRESS SessionTransfer EJB remote interface: the same methods as the SOAP service.
 */
public interface SessionTransfer extends BISessionTransfer {
}
