package com.zendeza.jaas.ftress.principals.jboss;

import com.zendeza.jaas.ftress.principals.NamedPrincipal;

import java.util.Calendar;

/**
 * A 4TRESS session, named by its ALSI. The direct ALSI is the module's own session; the other is
 * the end user's indirect session, which FtressPolicy asks 4TRESS with.
 */
public class ALSIPrincipal extends NamedPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * This stays null until it is set. The Calendar is held as given, so changing it later changes
	 * this timestamp.
	 */
	private Calendar timestamp;

	/**
	 * The default is false, so a principal counts as indirect until setDirectAlsi(true) is called.
	 */
	private boolean directAlsi;

	/**
	 * @param alsi the ALSI of the session
	 */
	public ALSIPrincipal(String alsi) {
		// Equality uses only the ALSI. A direct and an indirect principal with the same ALSI are
		// equal, so a Subject keeps only one of them.
		super(alsi);
	}

	/**
	 * @return when the session was opened
	 */
	public Calendar getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp when the session was opened
	 */
	public void setTimestamp(Calendar timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return true for the direct ALSI
	 */
	public boolean isDirectAlsi() {
		return directAlsi;
	}

	/**
	 * @param directAlsi true for the direct ALSI
	 */
	public void setDirectAlsi(boolean directAlsi) {
		this.directAlsi = directAlsi;
	}
}
