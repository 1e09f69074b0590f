/*
 * Carries a watch's school-time setting. An int switch, a day mask and four time strings are
 * decoded from the server and kept serializable alongside the other watch settings.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * School time of a watch: classenable 1 = on, classweek a bit mask of the days, the four times
 * "HH:mm".
 */
public class DeviceGetSets_Classset_Entity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	/**
	 * Any value other than 1 means off, including the default 0.
	 */
	private int classenable = 0;
	/**
	 * Defaults to 0, which sets no bits and so selects no day.
	 */
	private int classweek = 0;
	/**
	 * Stored as plain "HH:mm" text. The setters do no parsing or checking, so any string, null
	 * included, is accepted.
	 */
	private String classmorningbegin = "";
	private String classmorningend = "";
	private String classafternoonbegin = "";
	private String classafternoonend = "";

	public int getClassenable() {
		return classenable;
	}

	public void setClassenable(int classenable) {
		this.classenable = classenable;
	}

	public int getClassweek() {
		return classweek;
	}

	public void setClassweek(int classweek) {
		this.classweek = classweek;
	}

	public String getClassmorningbegin() {
		return classmorningbegin;
	}

	public void setClassmorningbegin(String classmorningbegin) {
		this.classmorningbegin = classmorningbegin;
	}

	public String getClassmorningend() {
		return classmorningend;
	}

	public void setClassmorningend(String classmorningend) {
		this.classmorningend = classmorningend;
	}

	public String getClassafternoonbegin() {
		return classafternoonbegin;
	}

	public void setClassafternoonbegin(String classafternoonbegin) {
		this.classafternoonbegin = classafternoonbegin;
	}

	public String getClassafternoonend() {
		return classafternoonend;
	}

	public void setClassafternoonend(String classafternoonend) {
		this.classafternoonend = classafternoonend;
	}
}
