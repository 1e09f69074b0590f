/*
 * Marker event with no payload; subscribers react to its type alone.
 */
package com.eventbus;

/**
 * Asks the main screen to send the user back to the login screen.
 */
public class MainEvent_Login extends Event {

	public MainEvent_Login(String name, int code) {
		super(name, code);
	}
}
