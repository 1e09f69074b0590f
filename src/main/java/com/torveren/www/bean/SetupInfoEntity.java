/*
 * Plain serializable holder in which every flag defaults to true. A fresh instance therefore shows
 * the guide, signals new messages by notification, sound and vibration, and picks the map that
 * map_type true selects. Each setter changes only its own flag; nothing here saves it.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * App settings kept on the phone (App.getSetupInfo / App.setSetupParam). firstRun is true until
 * the guide was shown; notificationmsg, audio and vibration say how a new message is signalled;
 * map_type true means the Baidu map, false the Google map.
 */
public class SetupInfoEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	/**
	 * The account tests set this false through App.getInstance().getSetupInfo() before starting
	 * the app, and that alone makes the start screen go to Login instead of the guide.
	 */
	private boolean firstRun = true;
	private boolean notificationmsg = true;
	private boolean audio = true;
	private boolean vibration = true;
	private boolean map_type = true;

	public boolean isFirstRun() {
		return firstRun;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}

	public boolean isNotificationmsg() {
		return notificationmsg;
	}

	public void setNotificationmsg(boolean notificationmsg) {
		this.notificationmsg = notificationmsg;
	}

	public boolean isAudio() {
		return audio;
	}

	public void setAudio(boolean audio) {
		this.audio = audio;
	}

	public boolean isVibration() {
		return vibration;
	}

	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}

	public boolean isMap_type() {
		return map_type;
	}

	public void setMap_type(boolean map_type) {
		this.map_type = map_type;
	}
}
