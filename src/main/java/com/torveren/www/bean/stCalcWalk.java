/*
 * Has getters only and no setters. Both times default to "0" (Unix second 0), distance and calorie
 * to "", and walkNum to 0.
 */
package com.torveren.www.bean;

/**
 * One step count record: begin and end are Unix seconds as text.
 */
public class stCalcWalk {

	private String beginTime = "0";
	private String endTime = "0";
	private int walkNum;
	private String distance = "";
	private String calorie = "";

	public String getBeginTime() {
		return beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public int getWalkNum() {
		return walkNum;
	}
	public String getDistance() {
		return distance;
	}
	public String getCalorie() {
		return calorie;
	}
}
