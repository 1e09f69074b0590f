/*
 * Serializable settings record of three int options and three nested entities for class, mute and
 * Wi-Fi settings. The options default to allowshutdown 0, alertmode 1 and alertvolume 6. The
 * nested entities start null until a setter stores one, so readers must check for null before use.
 * Getters return the stored references themselves, so changes made through a returned nested
 * entity show up in this record.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class DeviceGetSetsEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;
	
	private int allowshutdown = 0;
	private int alertmode     = 1;
	private int alertvolume   = 6;
	
	private DeviceGetSets_Classset_Entity classset;
	private DeviceGetSets_Muteset_Entity  muteset;
	private DeviceGetSets_Wifiset_Entity  wifiset;
	
	
	public int getAllowshutdown() {
		return allowshutdown;
	}
	public void setAllowshutdown(int allowshutdown) {
		this.allowshutdown = allowshutdown;
	}
	public int getAlertmode() {
		return alertmode;
	}
	public void setAlertmode(int alertmode) {
		this.alertmode = alertmode;
	}
	public int getAlertvolume() {
		return alertvolume;
	}
	public void setAlertvolume(int alertvolume) {
		this.alertvolume = alertvolume;
	}
	public DeviceGetSets_Classset_Entity getClassset() {
		return classset;
	}
	public void setClassset(DeviceGetSets_Classset_Entity classset) {
		this.classset = classset;
	}
	public DeviceGetSets_Muteset_Entity getMuteset() {
		return muteset;
	}
	public void setMuteset(DeviceGetSets_Muteset_Entity muteset) {
		this.muteset = muteset;
	}
	public DeviceGetSets_Wifiset_Entity getWifiset() {
		return wifiset;
	}
	public void setWifiset(DeviceGetSets_Wifiset_Entity wifiset) {
		this.wifiset = wifiset;
	}		
}
