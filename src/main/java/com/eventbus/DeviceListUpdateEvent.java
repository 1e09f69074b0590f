/*
 * Event with an optional untyped payload; setObject returns the event, so it can be built and
 * posted in one expression.
 */
package com.eventbus;

/**
 * Asks the watch list screen to reload.
 */
public class DeviceListUpdateEvent extends Event {

	private Object object;

	public DeviceListUpdateEvent(String name, int code) {
		super(name, code);
	}

	public DeviceListUpdateEvent setObject(Object object) {
		this.object = object;
		return this;
	}
}
