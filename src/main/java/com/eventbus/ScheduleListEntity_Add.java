/*
 * Marker event with no payload; subscribers react to its type alone.
 */
package com.eventbus;

/**
 * Tells that a schedule was added.
 */
public class ScheduleListEntity_Add extends Event {

	public ScheduleListEntity_Add(String name, int code) {
		super(name, code);
	}
}
