/*
 * Serializable bean mapped by xUtils onto the DianZiWeiLanEntity table, one column per field under
 * the same name. A fence can therefore be stored locally and also passed between screens in an
 * intent.
 */
package com.torveren.www.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * An electronic fence of one watch, kept only on the phone. id is generated when the fence is
 * saved. A new fence is on (enable 1). radius is in km; latitude and longitude are the centre in
 * map coordinates; tiptype is the reminder text ("进入提醒" or "离开提醒").
 */
@Table(name="DianZiWeiLanEntity")
public class DianZiWeiLanEntity implements Serializable {
	private static final long serialVersionUID = -7040626298928804086L;

	@Id(column="id")
	private int id;

	/**
	 * Links the fence to one watch; fences of different watches share the table.
	 */
	@Column(column="watchId")
	private String watchId = "";

	@Column(column="name")
	private String name = "";

	@Column(column="tiptype")
	private String tiptype = "";

	/**
	 * A new fence starts with a 5 km radius until it is changed.
	 */
	@Column(column="radius")
	private int radius = 5;

	/**
	 * Kept as a double, so the full coordinate precision survives storage.
	 */
	@Column(column="latitude")
	private double latitude = 0;

	@Column(column="longitude")
	private double longitude = 0;

	/**
	 * 1 means on; a fence is switched off by changing this value, not by deleting it.
	 */
	@Column(column="enable")
	private int enable = 1;

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTiptype() {
		return tiptype;
	}

	public void setTiptype(String tiptype) {
		this.tiptype = tiptype;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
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

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}
}
