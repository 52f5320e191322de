// Stand-in for the 4TRESS client SDK (not served by any registry): written from this
// project's callers only.
package com.aspace.ftress.interfaces70.ftress.DTO;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Stand-in 4TRESS session identifier (ALSI) with its creation time.
 */
public class ALSI implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alsi;

	private Calendar timeStamp;

	public String getAlsi() {
		return alsi;
	}

	public void setAlsi(String alsi) {
		this.alsi = alsi;
	}

	public Calendar getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Calendar timeStamp) {
		this.timeStamp = timeStamp;
	}
}
