/*
 * Serializable holder for one Wi-Fi entry tied to a watch: its SSID, MAC, display name, label text
 * and a checked marker, each set and read through plain accessors.
 */
package com.torveren.www.act;

import java.io.Serializable;

public class WifiLabelItem implements Serializable{
	private static final long serialVersionUID = 1L;
	private String watchId;
	private String wifiSSID;
	private String wifiMAC;
	private String wifiName;
	private String wifiLabel;
	/**
	 * Kept as a String rather than a boolean, and the class gives no meaning to its values.
	 */
	private String checked;
	public void setWatchId(String watchId){
		this.watchId = watchId;
	}
	public String getWatchId(){
		return watchId;
	}
	
	public void setWifiSSID(String wifiSSID){
		this.wifiSSID = wifiSSID;
	}
	public String getWifiSSID(){
		return wifiSSID;
	}
	public void setWifiName(String wifiName){
		this.wifiName = wifiName;
	}
	public String getWifiName(){
		return wifiName;
	}
	public void setWifiMAC(String wifiMAC){
		this.wifiMAC = wifiMAC;
	}
	public String getWifiMAC(){
		return wifiMAC;
	}
	
	public void setWifiLabel(String wifiLabel){
		this.wifiLabel = wifiLabel;
	}
	
	public String getWifiLabel(){
		return wifiLabel;
	}
	public String getChecked() {
		return checked;
	}
	public void setChecked(String checked) {
		this.checked = checked;
	}
	

}
