/*
 * Holds one watch's state as a serializable bean: its identity, owner, name, settings, battery,
 * signal, cell data, position text, address, avatar and online flag. getLongitude_ex and
 * getLatitude_ex turn the position text into numbers by stripping the letters "N" and "E", and
 * fall back to 0 when parsing fails. getConverterLatLon passes those two numbers to the Baidu map
 * SDK converter as GPS input. The display helpers choose between the name and the id for a label,
 * or join the raw coordinates into "lat,lng" text. Every String field starts as "" rather than
 * null, and the setters store whatever they are given.
 */
package com.torveren.www.bean;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galverex.mytools.utils.StringUtils;

import java.io.Serializable;

public class WatchListEntity implements Serializable {

	/**
	 * The same serialVersionUID value appears in the other beans; changing it stops instances
	 * serialized earlier from being read back.
	 */
	private static final long serialVersionUID = 3039468490473550773L;
	
	
	
	
	private String watchId="";							///[IN]签到手表Id
	private String owner="";							///[IN]手表绑定用户Id
	private String devname="";							///手表昵称
	private int devsex = 1;									///[IN]设备性别
	private int devwifi = 1;           						///[IN]设备wifi功能, 0: 关1: 开
	private String devdistance = "";           					///距家距离
	private int electricity = 0;								///电量
	private String rs = "";									///信号强度
	private String mcc = "";
	private String mnc = "";
	private String lac = "";
	private String cellID = "";
	private String gpsQuality = "";
	private String calcTime = "";
	/**
	 * Coordinates are kept as text and may end in a hemisphere letter, which the _ex getters
	 * remove before parsing.
	 */
	private String longitude = "";
	private String latitude = "";
	private String altitude = ""; 								///高度
	private String directionOffSet = "";
	private String directionSpeed = "";							///移动方向和速度

	private String addr = "";          							///地址
	private String headImage = "";								///头像
	private int online = 0;  					///[IN]设备在线标记, 1: 在线 0: 没有登录
	
	
	private String phoneIMS = "";
	
	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public int getDevsex() {
		return devsex;
	}

	public void setDevsex(int devsex) {
		this.devsex = devsex;
	}

	public int getDevwifi() {
		return devwifi;
	}

	public void setDevwifi(int devwifi) {
		this.devwifi = devwifi;
	}

	public String getDevdistance() {
		return devdistance;
	}

	public void setDevdistance(String devdistance) {
		this.devdistance = devdistance;
	}

	public int getElectricity() {
		return electricity;
	}

	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}

	public String getRs() {
		return rs;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	public String getMcc() {
		return mcc;
	}

	

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getCellID() {
		return cellID;
	}

	public void setCellID(String cellID) {
		this.cellID = cellID;
	}

	public String getGpsQuality() {
		return gpsQuality;
	}

	public void setGpsQuality(String gpsQuality) {
		this.gpsQuality = gpsQuality;
	}

	public String getCalcTime() {
		// Each read and each write of calcTime writes a debug line tagged "devtrace", so any code
		// that polls this getter produces a log line per call.
		Log.d("devtrace", "getCalcTime:" + calcTime);
		return calcTime;
	}

	public void setCalcTime(String calcTime) {
		Log.d("devtrace", "setCalcTime:" + calcTime);
		this.calcTime = calcTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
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
	
	
	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	public String getHeadImage() {
		// When StringUtils.isBlank reports the avatar as blank, the default file name is written
		// into the field itself, so after the first call the field is no longer blank and any
		// later serialization carries the default.
		if (StringUtils.isBlank(headImage))
			headImage = "sys_face_01.png";
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	//东经
	public double getLongitude_ex() {
		
		
		// Starts at 0 so that unparseable text yields 0.0; for example "113.95E" becomes "113.95"
		// and parses to 113.95. Either letter is removed from either axis.
		double Lon1 = 0;
		try {
			Lon1 = Double.parseDouble(getLongitude()
					.replace("N", "")
					.replace("E", ""));
		} catch (NumberFormatException e) {
			// The failure is only printed, so a caller cannot tell a parse failure from a real
			// zero coordinate.
			e.printStackTrace();
		}
		return Lon1;
	}
	
	
	//北纬
	public double getLatitude_ex() {
		
		// Same parsing as the longitude; for example "22.54N" becomes 22.54.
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
	
	//国际坐标系GPS 转 百度地图坐标系BD09
	public LatLng getConverterLatLon()
	{
		
		// When parsing fails these come back as 0, and the point (0,0) is still sent through the
		// converter.
		double Lon1 = this.getLongitude_ex();
		double Lat1 = this.getLatitude_ex();
		
		// LatLng takes latitude first and longitude second, so swapping these arguments would move
		// the point.
		LatLng llT = new LatLng(Lat1, Lon1);
		
		// A new converter is built on every call, and from() and coord() must be set before
		// convert() returns the converted point.
		CoordinateConverter converter  = new CoordinateConverter();  
		converter.from(CoordinateConverter.CoordType.GPS);  
		// llT 待转换坐标  
		converter.coord(llT);  
		LatLng desLatLng = converter.convert(); 
		
		return desLatLng;
	}
	
	
	public String getGoogleReverseString()
	{
		
		
		// Uses the raw text, latitude first, including any letters; for example "22.54N" and
		// "113.95E" give "22.54N,113.95E".
		String latlng = getLatitude() + "," + getLongitude();
		
		return latlng;
	}
	
	
	public String GET_NICK_NAME()
	{
		// Uses the device name unless StringUtils.isBlank reports it blank; in that case the watch
		// id becomes the label.
		String name = "";
		
		if(StringUtils.isBlank(devname) == false)
			name = devname;
		else
			name = watchId;
		
		return name;
	}
	
	/**
	 * Returns devname exactly as stored, with no fallback to the id, unlike GET_NICK_NAME.
	 */
	public String getNickName()
	{
		return devname;
	}
	
	/**
	 * A second getter for the same watchId field as getWatchId, spelled with a capital D.
	 */
	public String getWatchID()
	{
		return watchId;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getPhoneIMS() {
		return phoneIMS;
	}

	public void setPhoneIMS(String phoneIMS) {
		this.phoneIMS = phoneIMS;
	}
}
