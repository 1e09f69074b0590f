/*
 * Marker event with no payload; subscribers react to its type alone.
 */
package com.eventbus;

/**
 * Tells that the members of a voice group changed.
 */
public class MainEvent_GroupUpdate extends Event {

	public MainEvent_GroupUpdate(String name, int code) {
		super(name, code);
	}
}
