// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;

/**
 * Stand-in 4TRESS transaction authorisation request.
 */
public class AuthorisationRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private TransactionCode transactionCode;

	public TransactionCode getTransactionCode() {
		return transactionCode;
	}

	public void setTransactionCode(TransactionCode transactionCode) {
		this.transactionCode = transactionCode;
	}
}
