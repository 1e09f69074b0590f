/*
 * Holds the name and code every event is built with; subclasses add their own payload fields and
 * setters.
 */
package com.eventbus;

/**
 * Base of every event posted on App.getmBus(). Subscribers declare onEventMainThread(Event) and
 * test the subclass with instanceof.
 */
public class Event {

	private String name;
	private int code;

	public Event(String name, int code) {
		this.name = name;
		this.code = code;
	}
}
