/*
 * Holds the watch's Wi-Fi network, nested in DeviceGetSetsEntity. The Wi-Fi setup screen shows its
 * wifissid only when that field is non-blank.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Wi-Fi network the watch uses.
 */
public class DeviceGetSets_Wifiset_Entity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	/**
	 * The default empty string keeps callers free of null checks when the field is absent.
	 */
	private String wifissid = "";
	private String wifipwd = "";
	private String wifimac = "";

	public String getWifissid() {
		return wifissid;
	}

	public void setWifissid(String wifissid) {
		this.wifissid = wifissid;
	}

	public String getWifipwd() {
		return wifipwd;
	}

	public void setWifipwd(String wifipwd) {
		this.wifipwd = wifipwd;
	}

	public String getWifimac() {
		return wifimac;
	}

	public void setWifimac(String wifimac) {
		this.wifimac = wifimac;
	}
}
