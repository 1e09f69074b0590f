/*
 * Has getters only, and every field defaults to "0". Callers convert the text to numbers
 * themselves; for example, deepTime "3600" is one hour of deep sleep.
 */
package com.torveren.www.bean;

/**
 * One sleep record: begin and end are Unix seconds as text, deep and shallow the seconds of deep
 * and light sleep as text.
 */
public class stSleepData {

	private String beginTime = "0";
	private String endTime = "0";
	private String deepTime = "0";
	private String shallowTime = "0";

	public String getBeginTime() {
		return beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getDeepTime() {
		return deepTime;
	}
	public String getShallowTime() {
		return shallowTime;
	}
}
