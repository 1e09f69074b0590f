/*
 * Holds the watch SIM number; it defaults to an empty string, so an absent field reads as empty.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Watch information; phoneIMSI is the number of the watch's SIM card.
 */
public class DeviceInfoEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	private String phoneIMSI = "";

	public String getPhoneIMSI() {
		return phoneIMSI;
	}

	public void setPhoneIMSI(String phoneIMSI) {
		this.phoneIMSI = phoneIMSI;
	}
}
