// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in 4TRESS session data of an ALSI.
 */
public class ALSISession implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserCode userCode;

	private AuthenticationTypeCode[] uniqueAuthenticationTypes;

	private GroupCode groupCode;

	public UserCode getUserCode() {
		return userCode;
	}

	public void setUserCode(UserCode userCode) {
		this.userCode = userCode;
	}

	public AuthenticationTypeCode[] getUniqueAuthenticationTypes() {
		return uniqueAuthenticationTypes;
	}

	public void setUniqueAuthenticationTypes(AuthenticationTypeCode[] uniqueAuthenticationTypes) {
		this.uniqueAuthenticationTypes = uniqueAuthenticationTypes;
	}

	public GroupCode getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(GroupCode groupCode) {
		this.groupCode = groupCode;
	}
}
