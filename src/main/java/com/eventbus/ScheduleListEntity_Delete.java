/*
 * Marker event with no payload; subscribers react to its type alone.
 */
package com.eventbus;

/**
 * Tells that a schedule was deleted.
 */
public class ScheduleListEntity_Delete extends Event {

	public ScheduleListEntity_Delete(String name, int code) {
		super(name, code);
	}
}
