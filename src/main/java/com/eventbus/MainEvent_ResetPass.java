/*
 * Carries a phone number and a password as two independent fields; each setter returns the event,
 * so both can be set in one chain, and a field never set reads as null.
 */
package com.eventbus;

/**
 * Phone number and password to fill into the login screen after a registration or a password
 * reset.
 */
public class MainEvent_ResetPass extends Event {

	private String phone;
	private String password;

	public MainEvent_ResetPass(String name, int code) {
		super(name, code);
	}

	public MainEvent_ResetPass setPhone(String phone) {
		this.phone = phone;
		return this;
	}

	public String getPhone() {
		return phone;
	}

	public MainEvent_ResetPass setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getPassword() {
		return password;
	}
}
