// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO.credential;

import java.io.Serializable;

/**
 * Stand-in 4TRESS credential.
 */
public class Credential implements Serializable {

	private static final long serialVersionUID = 1L;

	private CredentialCode credentialCode;

	public CredentialCode getCredentialCode() {
		return credentialCode;
	}

	public void setCredentialCode(CredentialCode credentialCode) {
		this.credentialCode = credentialCode;
	}
}
