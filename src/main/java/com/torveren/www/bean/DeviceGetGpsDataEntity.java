/*
 * Serializable record of one device report: battery level, cell identifiers, GPS quality, a
 * timestamp, position and heading as text, plus a reverse-geocoded address and Baidu and Google
 * map markers. getLatitude_ex and getLongitude_ex turn hemisphere-lettered strings into signed
 * degrees. getConverterLatLon runs those values through Baidu's CoordinateConverter from GPS
 * input. getConverterLatLonG converts the same way, then calls bd_decrypt, which writes the
 * google_latitude and google_longitude fields that it reads back right after, choosing them or the
 * raw values by mcc.
 */
package com.torveren.www.bean;

import android.util.Log;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.Serializable;

public class DeviceGetGpsDataEntity implements Serializable, Cloneable {	 
	private static final long serialVersionUID = -7040626298928804086L;
	 
	 /** 电量 */
	 private int		electricity 		= 0;
	 
	 /** 连接进行中标志 */
	 private int		rs					= 0;
	 
	 /** 基站信息 */
     private int		mcc					= 0;
     private int		mnc					= 0;	     
     private int		lac					= 0;
     private int		cellID				= 0;
     
     /** GPS信号质量 */
     private int		gpsQuality		    = 0;
     
     /** 计算时间戳 */
     private long       calcTime			= 0L;
     
     /** 经度 */
     private String     longitude		    = "";
     
     /** 纬度 */
     private String     latitude			= "";
     private int        altitude			= 0;/* 海拔高度*/
     
     /** 方向 */
     private String     directionOffSet	= ""; /* 方向偏移*/    
     
     /** 速度 */
     private String     directionSpeed		= ""; /* 方向速度*/         
     
	 public int getElectricity() {
		return electricity;
	}
	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}
	public int getRs() {
		return rs;
	}
	public void setRs(int rs) {
		this.rs = rs;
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
	 
	public long getCalcTime() {
		return calcTime;
	}
	public void setCalcTime(long calcTime) {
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
	
	/** GPS reverse Addr */
	private String       addr = "";
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	/**
	 * Parsing problems in the stored text become 0 before conversion, so a bad fix is converted
	 * from (0, 0) rather than rejected.
	 */
	public LatLng getConverterLatLon() {
		double Lon1 = getLongitude_ex();
		double Lat1 = getLatitude_ex();
		
		/** 百度坐标转换-start */  
		LatLng llT = new LatLng(Lat1, Lon1);
		
		//实例化一个坐标转换对象  
		CoordinateConverter converter = new CoordinateConverter();  
		
		//GPS坐标点  
		converter.from(CoordinateConverter.CoordType.GPS);  
		
		//待装换坐标点LatLng类型  
		converter.coord(llT);  
		
		//执行装换操作  
		LatLng desLatLng  = converter.convert();
		/** 百度坐标转换-end */
		
		return (desLatLng);
	}
	
	void bd_encrypt(double gg_lat,double gg_lon) 
	{ 
	    double x = gg_lon, y = gg_lat; 
	    
	    double z =Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi); 
	    
	    double theta =Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi); 
	    
	    double bd_lon = z * Math.cos(theta) + 0.0065; 
	    double bd_lat = z * Math.sin(theta) + 0.006; 
	} 
	
	/** 百度坐标 (BD-09) 转 GCJ-02，结果存入 google_latitude / google_longitude */
	void bd_decrypt(double bd_lat, double bd_lon) 
	{ 
	    // Removes the fixed 0.0065 / 0.006 offsets, then undoes the small radius and angle terms,
	    // which depend on x_pi; this is the reverse of the steps in bd_encrypt.
	    double x = bd_lon - 0.0065, y = bd_lat - 0.006 ; 
	    
	    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin (y * x_pi) ; 
	    
	    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);  
	    
	    google_longitude = z * Math.cos(theta); 
	    google_latitude = z * Math.sin(theta); 
	} 
	
	/**
	 * Scratch state shared between methods: only meaningful right after bd_decrypt has run. Like
	 * the other non-transient fields, it is included when the object is serialized.
	 */
	private double	google_longitude,google_latitude; 
	/**
	 * Equals pi * 3000 / 180 as written; the forward and reverse conversions both scale
	 * coordinates by it inside sin and cos.
	 */
	private double	x_pi= 3.14159265358979324 * 3000.0 / 180.0;   
	
	public com.google.android.gms.maps.model.LatLng getConverterLatLonG() {
		double Lon1 = getLongitude_ex();
		double Lat1 = getLatitude_ex();
		
		/** 百度坐标转换-start */  
		LatLng llT = new LatLng(Lat1, Lon1);
		
		//实例化一个坐标转换对象  
		CoordinateConverter converter = new CoordinateConverter();  
		
		//GPS坐标点  
		converter.from(CoordinateConverter.CoordType.GPS);  
		
		//待装换坐标点LatLng类型  
		converter.coord(llT);  
		
		//执行装换操作  
		LatLng desLatLng  = converter.convert();
				
		// Runs on every call, even when the mcc test below discards its result.
		bd_decrypt(desLatLng.latitude,desLatLng.longitude); 
		
		com.google.android.gms.maps.model.LatLng latlng;
		int  mcc = getMcc();
		// The log text labels mcc 460 as china. Only then is the converted and reversed point
		// used; any other mcc, including the default 0, returns the raw parsed coordinates.
		if (mcc == 460) {
			
			Log.d ("gpsdebug", "this item is in china");
			
			latlng = new com.google.android.gms.maps.model.LatLng(google_latitude, google_longitude);
		}else {
			
			Log.d ("gpsdebug", "this item is in foreign contry");
			
			latlng = new com.google.android.gms.maps.model.LatLng(Lat1, Lon1);
			
		}
	
		/** 百度坐标转换-end */	
	
		return (latlng);
	}
	
	public com.google.android.gms.maps.model.Marker getMarkerG() {
		return markerG;
	}
	public void setMarkerG(com.google.android.gms.maps.model.Marker markerg) {
		this.markerG = markerg;
	}
	/*  BAIDU */
	private Marker	   marker    = null;
	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	
	/**
	 * Strips an E or W letter before parsing; W gives a negative (western) value. "" or bad text
	 * gives 0 after a printed stack trace, but a null longitude is not caught.
	 */
	private double getLongitude_ex() {
		double Lon1 = 0;
		try {
			// Letter handling is case-sensitive. For example, "113.95E" gives 113.95 and "0.12W"
			// gives -0.12, while a lowercase "w" reaches parseDouble and falls to 0.
			Lon1 = Double.parseDouble(getLongitude().replace("W", "").replace("E", "")) * (getLongitude().contains("W") ? -1 : 1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return (Lon1);
	}
	
	/**
	 * Same rule as for longitude, with N or S stripped; S gives a negative (southern) value.
	 */
	public double getLatitude_ex() {
		double Lat1 = 0;
		try {
			// For example, "22.54N" gives 22.54 and "33.9S" gives -33.9; an empty latitude string
			// throws NumberFormatException and yields 0.
			Lat1 = Double.parseDouble(getLatitude().replace("N", "").replace("S", "")) * (getLatitude().contains("S") ? -1 : 1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return (Lat1);
	}
	public String getGoogleReverseString() {
		
		// Joins the raw stored strings, hemisphere letters included, e.g. "22.54N,113.95E"; empty
		// fields give just ",".
		String latlng = getLatitude() +","+ getLongitude();
		
		return latlng;
	}
	
	/** GOOGLE */
	private com.google.android.gms.maps.model.Marker	   markerG  = null;
}
