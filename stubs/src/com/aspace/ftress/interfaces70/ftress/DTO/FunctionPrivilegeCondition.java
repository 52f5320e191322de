// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in 4TRESS function privilege condition.
 */
public class FunctionPrivilegeCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private GroupCode groupCode;

	private AssetGroupCode assetGroupCode;

	public GroupCode getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(GroupCode groupCode) {
		this.groupCode = groupCode;
	}

	public AssetGroupCode getAssetGroupCode() {
		return assetGroupCode;
	}

	public void setAssetGroupCode(AssetGroupCode assetGroupCode) {
		this.assetGroupCode = assetGroupCode;
	}
}
