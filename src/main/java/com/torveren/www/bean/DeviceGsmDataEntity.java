/*
 * Two int fields decoded from the server; a field missing from the answer stays 0.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Mobile signal level of a watch.
 */
public class DeviceGsmDataEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	private int status = 0;
	/**
	 * A plain level number with no range check.
	 */
	private int gsmlevel = 0;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGsmlevel() {
		return gsmlevel;
	}

	public void setGsmlevel(int gsmlevel) {
		this.gsmlevel = gsmlevel;
	}
}
