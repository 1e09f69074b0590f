/*
 * A ScheduleListEntity subtype that adds only its own serialVersionUID and no other fields or
 * behaviour.
 */
package com.torveren.www.bean;

public class ScheduleListEntity_NewReminder extends ScheduleListEntity {
	
	private static final long serialVersionUID = 1L;
}
