/*
 * Marker event with no payload; subscribers react to its type alone.
 */
package com.eventbus;

/**
 * Tells that a schedule was changed.
 */
public class ScheduleListEntity_Edit extends Event {

	public ScheduleListEntity_Edit(String name, int code) {
		super(name, code);
	}
}
