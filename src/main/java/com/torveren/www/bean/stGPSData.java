/*
 * One location sample with integer battery, signal, cell, quality and time fields and text
 * coordinates. getLongitude_ex and getLatitude_ex parse the text the same way WatchListEntity
 * does. Unlike WatchListEntity, the fields have no initial values, so the strings start as null.
 */
package com.torveren.www.bean;

public class stGPSData {

	private int electricity;              				///手表电量
	private int rss;                          			///信号强度

	private int mcc;
	private int mnc;
	private int lac;
	private int cellID;
	private int gpsQuality;								///位置来源, 1: GPS定位 0: lbs定位
	/**
	 * calcTime is an int here, while the other beans hold it as a String.
	 */
	private int calcTime;                 				///定位时间
	private String longitude;             				///经度
	private String latitude;                				///纬度
	private int altitude;             					///手表高度
	private String directionOffSet;       				///移动方向偏角
	private String directionSpeed;        				///移动方向和速度

	public int getElectricity() {
		return electricity;
	}
	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}
	public int getRss() {
		return rss;
	}
	public void setRss(int rss) {
		this.rss = rss;
	}
	public int getMcc() {
		return mcc;
	}
	public void setMcc(int mcc) {
		this.mcc = mcc;
	}
	public int getMnc() {
		return mnc;
	}
	public void setMnc(int mnc) {
		this.mnc = mnc;
	}
	public int getLac() {
		return lac;
	}
	public void setLac(int lac) {
		this.lac = lac;
	}
	public int getCellID() {
		return cellID;
	}
	public void setCellID(int cellID) {
		this.cellID = cellID;
	}
	public int getGpsQuality() {
		return gpsQuality;
	}
	public void setGpsQuality(int gpsQuality) {
		this.gpsQuality = gpsQuality;
	}
	public int getCalcTime() {
		return calcTime;
	}
	public void setCalcTime(int calcTime) {
		this.calcTime = calcTime;
	}
	public String getLongitude() {
		return longitude;
	}
	
	//东经
	public double getLongitude_ex() {
		
		// Malformed text falls back to 0. A null longitude, which is the initial value here, makes
		// replace throw a NullPointerException, which this catch does not handle.
		double Lon1 = 0;
		try {
			Lon1 = Double.parseDouble(getLongitude()
					.replace("N", "")
					.replace("E", ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return Lon1;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	
	//北纬
	public double getLatitude_ex() {
		
		// Same rule for latitude: "22.54N" gives 22.54, malformed text gives 0, and null throws.
		double Lat1 = 0;
		try {
			Lat1 = Double.parseDouble(getLatitude()
					.replace("N", "")
					.replace("E", ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return Lat1;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public int getAltitude() {
		return altitude;
	}
	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
	public String getDirectionOffSet() {
		return directionOffSet;
	}
	public void setDirectionOffSet(String directionOffSet) {
		this.directionOffSet = directionOffSet;
	}
	public String getDirectionSpeed() {
		return directionSpeed;
	}
	public void setDirectionSpeed(String directionSpeed) {
		this.directionSpeed = directionSpeed;
	}
}
