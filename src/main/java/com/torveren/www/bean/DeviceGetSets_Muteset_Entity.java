/*
 * Carries a watch's quiet-period setting: an on switch, a day bit mask and begin and end times as
 * "HH:mm:ss" strings, all decoded from the server.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Quiet period of a watch: muteenable 1 = on, muteweek a bit mask of the days, begin and end
 * "HH:mm:ss".
 */
public class DeviceGetSets_Muteset_Entity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	private int muteenable = 0;
	/**
	 * The default 0 sets no day bits.
	 */
	private int muteweek = 0;
	/**
	 * Kept as text and not validated; note the seconds part, unlike the "HH:mm" school times.
	 */
	private String mutebegintime = "";
	private String muteendtime = "";

	public int getMuteenable() {
		return muteenable;
	}

	public void setMuteenable(int muteenable) {
		this.muteenable = muteenable;
	}

	public int getMuteweek() {
		return muteweek;
	}

	public void setMuteweek(int muteweek) {
		this.muteweek = muteweek;
	}

	public String getMutebegintime() {
		return mutebegintime;
	}

	public void setMutebegintime(String mutebegintime) {
		this.mutebegintime = mutebegintime;
	}

	public String getMuteendtime() {
		return muteendtime;
	}

	public void setMuteendtime(String muteendtime) {
		this.muteendtime = muteendtime;
	}
}
