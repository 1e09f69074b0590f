/*
 * Marker event with no payload; its type alone tells subscribers to recount.
 */
package com.eventbus;

/**
 * Asks the main screen to recount the groups with unread voice messages.
 */
public class MainEvent_FreshUnreadFlag extends Event {

	public MainEvent_FreshUnreadFlag(String name, int code) {
		super(name, code);
	}
}
