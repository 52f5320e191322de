// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ejb;

import com.aspace.ftress.interfaces70.ejb.impl.BIAssetAuthorisor;

/**
 * Stand-in for the 4TRESS AssetAuthorisor EJB remote interface: the same methods as the SOAP service.
 */
public interface AssetAuthorisor extends BIAssetAuthorisor {
}
