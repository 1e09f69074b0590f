/*
 * Holds two server strings from a watch-binding check. Both default to empty strings, so a field
 * missing from the answer reads as empty, not null.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Who manages a watch: owner "0" means another user already manages it, phone is that manager's
 * phone number.
 */
public class CheckWatchEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	/**
	 * Compared as text, not as a number.
	 */
	private String owner = "";
	private String phone = "";

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
