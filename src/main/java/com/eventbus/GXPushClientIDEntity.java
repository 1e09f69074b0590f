/*
 * Carries the push registration id as a String; setClientID returns the event itself, so creating,
 * filling and posting chain in one expression.
 */
package com.eventbus;

/**
 * The push registration id of this phone, sent to the server by the main screen.
 */
public class GXPushClientIDEntity extends Event {

	private String clientID;

	public GXPushClientIDEntity(String name, int code) {
		super(name, code);
	}

	public GXPushClientIDEntity setClientID(String clientID) {
		this.clientID = clientID;
		return this;
	}

	public String getClientID() {
		return clientID;
	}
}
