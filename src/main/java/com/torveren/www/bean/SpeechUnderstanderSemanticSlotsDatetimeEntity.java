/*
 * Keeps the date and the time as unparsed strings with no defaults. Anything that needs an actual
 * moment must parse them itself and handle either one being null.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Date and time of an understood reminder: date "yyyy-MM-dd", time "HH:mm:ss", timeOrig the words
 * that were said for it. Each stays null when the result lacks it.
 */
public class SpeechUnderstanderSemanticSlotsDatetimeEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	private String date;
	private String time;
	private String timeOrig;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeOrig() {
		return timeOrig;
	}

	public void setTimeOrig(String timeOrig) {
		this.timeOrig = timeOrig;
	}
}
