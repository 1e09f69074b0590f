/*
 * Serializable record of a status code, a hotspot string and seven numbered Wi-Fi slots, each
 * holding a MAC, a name and an rssi. Text fields default to "" and rssi values to 0, so an
 * unfilled slot reads as empty text and zero strength. wifiCount is stored independently of the
 * slots: setting a slot never changes it, and changing it never clears or fills a slot.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class DeviceWifiHotspotEntity implements Serializable, Cloneable {	
	private static final long serialVersionUID = -7040626298928804086L;
	 
	 /** 状态 */
	 private int		status				= 0;
    
     private String		wifihotspot			= "";     
     
     private String     wifi1_mac		    = "";
     private String     wifi1_name		    = "";
     /**
      * rssi 0 is also the unset default here, so a stored zero cannot be told apart from a slot
      * that was never filled.
      */
     private int        wifi1_rssi		    = 0;
     
     private String     wifi2_mac		    = "";
     private String     wifi2_name		    = "";
     private int        wifi2_rssi		    = 0;
     
     private String     wifi3_mac		    = "";
     private String     wifi3_name		    = "";
     private int        wifi3_rssi		    = 0;
     
     /** 记录 WIFI 数量 */
     private int        wifiCount		    = 3;
     
     /** 第4条记录 */
     private String     wifi4_mac		    = "";
     private String     wifi4_name		    = "";
     private int        wifi4_rssi		    = 0;
     
     /** 第5条记录 */
     private String     wifi5_mac		    = "";
     private String     wifi5_name		    = "";
     private int        wifi5_rssi		    = 0;
     
     /** 第6条记录 */
     private String     wifi6_mac		    = "";
     private String     wifi6_name		    = "";
     private int        wifi6_rssi		    = 0;
     
     /** 第7条记录 */
     private String     wifi7_mac		    = "";
     private String     wifi7_name		    = "";
     private int        wifi7_rssi		    = 0;     
     
	 public int getStatus() {
		return status;
	 }	 
		
	 public void setStatus(int status) {
			this.status = status;
	 }	
	 
	 /**
	  * Lowercase accessor names differ from the capitalised getter style used for the other fields
	  * of this class.
	  */
	 public String getwifihotspot() {
		 return wifihotspot;
	 }

	 public void setwifihotspot(String wifihotspot) {
		this.wifihotspot = wifihotspot;
	 }

	 public String getWifi1_mac() {
		return wifi1_mac;
	 }

	 /**
	  * Setters for slots 1 to 3 assign through capitalised parameter names without "this.", with
	  * the same effect as the slot 4 to 7 setters.
	  */
	 public void setWifi1_mac(String Wifi1_mac) {
		wifi1_mac = Wifi1_mac;
	 }

	 public String getWifi1_name() {
		return wifi1_name;
	 }

	 public void setWifi1_name(String Wifi1_name) {
		wifi1_name = Wifi1_name;
	 }

	 public int getWifi1_rssi() {
		return wifi1_rssi;
	 }

	 public void setWifi1_rssi(int Wifi1_rssi) {
		wifi1_rssi = Wifi1_rssi;
	 }

	 public String getWifi2_mac() {
		return wifi2_mac;
	 }

	 public void setWifi2_mac(String Wifi2_mac) {
		wifi2_mac = Wifi2_mac;
	 }

	 public String getWifi2_name() {
		return wifi2_name;
	 }

	 public void setWifi2_name(String Wifi2_name) {
		wifi2_name = Wifi2_name;
	 }

	 public int getWifi2_rssi() {
		return wifi2_rssi;
	 }

	 public void setWifi2_rssi(int Wifi2_rssi) {
		wifi2_rssi = Wifi2_rssi;
	 }

	 public String getWifi3_mac() {
		return wifi3_mac;
	 }

	 public void setWifi3_mac(String Wifi3_mac) {
		wifi3_mac = Wifi3_mac;
	 }

	 public String getWifi3_name() {
		return wifi3_name;
	 }

	 public void setWifi3_name(String Wifi3_name) {
		wifi3_name = Wifi3_name;
	 }

	 public int getWifi3_rssi() {
		return wifi3_rssi;
	 }

	 public void setWifi3_rssi(int Wifi3_rssi) {
		wifi3_rssi = Wifi3_rssi;
	 }

	public String getWifi4_mac() {
		return wifi4_mac;
	}

	public void setWifi4_mac(String wifi4_mac) {
		this.wifi4_mac = wifi4_mac;
	}

	public String getWifi4_name() {
		return wifi4_name;
	}

	public void setWifi4_name(String wifi4_name) {
		this.wifi4_name = wifi4_name;
	}

	public int getWifi4_rssi() {
		return wifi4_rssi;
	}

	public void setWifi4_rssi(int wifi4_rssi) {
		this.wifi4_rssi = wifi4_rssi;
	}

	public String getWifi5_mac() {
		return wifi5_mac;
	}

	public void setWifi5_mac(String wifi5_mac) {
		this.wifi5_mac = wifi5_mac;
	}

	public String getWifi5_name() {
		return wifi5_name;
	}

	public void setWifi5_name(String wifi5_name) {
		this.wifi5_name = wifi5_name;
	}

	public int getWifi5_rssi() {
		return wifi5_rssi;
	}

	public void setWifi5_rssi(int wifi5_rssi) {
		this.wifi5_rssi = wifi5_rssi;
	}

	

	public String getWifi6_mac() {
		return wifi6_mac;
	}

	public void setWifi6_mac(String wifi6_mac) {
		this.wifi6_mac = wifi6_mac;
	}

	public String getWifi6_name() {
		return wifi6_name;
	}

	public void setWifi6_name(String wifi6_name) {
		this.wifi6_name = wifi6_name;
	}

	public int getWifi6_rssi() {
		return wifi6_rssi;
	}

	public void setWifi6_rssi(int wifi6_rssi) {
		this.wifi6_rssi = wifi6_rssi;
	}

	public int getWifiCount() {
		return wifiCount;
	}

	/**
	 * Any int is accepted, including values above 7 or below 0; nothing here checks it against the
	 * seven slots.
	 */
	public void setWifiCount(int wifiCount) {
		this.wifiCount = wifiCount;
	}

	public String getWifi7_mac() {
		return wifi7_mac;
	}

	public void setWifi7_mac(String wifi7_mac) {
		this.wifi7_mac = wifi7_mac;
	}

	public String getWifi7_name() {
		return wifi7_name;
	}

	public void setWifi7_name(String wifi7_name) {
		this.wifi7_name = wifi7_name;
	}

	public int getWifi7_rssi() {
		return wifi7_rssi;
	}

	public void setWifi7_rssi(int wifi7_rssi) {
		this.wifi7_rssi = wifi7_rssi;
	}
}
