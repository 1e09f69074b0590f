/*
 * Describes one Wi-Fi check-in label for a watch: the Wi-Fi name, the label text, coordinates held
 * as doubles, a radius and the watch id. It is serializable and has no logic beyond its accessors.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class WifiLabelEntity implements Serializable {

	private static final long serialVersionUID = 3039468490473550773L;
	
	/**
	 * Starts at -1 until setDbrecord_index stores a record index.
	 */
	private int dbrecord_index = -1;								///数据库表记录索引 用于更新操作
	private String wifiname = "";									///[IN]签到Wifi名
	private String wifilabel = "";									///[IN]签到地标名
	private double latitude = 0;									///[IN]纬度
	private double longitude = 0;									///[IN]经度
	private int radius = 1;											///[IN]半径
	private String watchId = "";									///[IN]签到手表Id
	

	
	public int getDbrecord_index() {
		return dbrecord_index;
	}


	public void setDbrecord_index(int dbrecord_index) {
		this.dbrecord_index = dbrecord_index;
	}


	/**
	 * getName and setName read and write the wifiname field; there is no field called name.
	 */
	public String getName() {
		return wifiname;
	}


	public void setName(String name) {
		this.wifiname = name;
	}


	public String getWifilabel() {
		return wifilabel;
	}


	public void setWifilabel(String label) {
		this.wifilabel = label;
	}


	public double getLatitude() {
		return latitude;
	}


	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	public double getLongitude() {
		return longitude;
	}


	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	public int getRadius() {
		return radius;
	}


	public void setRadius(int radius) {
		this.radius = radius;
	}


	public String getWatchId() {
		return watchId;
	}


	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}
	
	
	
	
}
