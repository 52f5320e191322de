// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

/**
 * Stand-in 4TRESS asset transaction authorisation request.
 */
public class AssetAuthorisationRequest extends AuthorisationRequest {

	private static final long serialVersionUID = 1L;

	private AssetCode assetCode;

	public AssetCode getAssetCode() {
		return assetCode;
	}

	public void setAssetCode(AssetCode assetCode) {
		this.assetCode = assetCode;
	}
}
