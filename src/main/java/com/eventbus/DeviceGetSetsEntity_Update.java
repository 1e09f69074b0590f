/*
 * Marker event with no payload; its type alone is the signal.
 */
package com.eventbus;

/**
 * Tells that a watch setting was saved, so the settings screen reloads.
 */
public class DeviceGetSetsEntity_Update extends Event {

	public DeviceGetSetsEntity_Update(String name, int code) {
		super(name, code);
	}
}
