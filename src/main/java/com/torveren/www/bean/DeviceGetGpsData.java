/*
 * Serializable wrapper around an array of DeviceGetGpsDataEntity records; the array starts null,
 * and the setter stores the caller's array reference itself rather than a copy.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class DeviceGetGpsData implements Serializable, Cloneable {	
	private static final long serialVersionUID = -7040626298928804086L;
	
	 private DeviceGetGpsDataEntity[]    devGetGpsDataEntity =null;

	public DeviceGetGpsDataEntity[] getDevGetGpsDataEntity() {
		return devGetGpsDataEntity;
	}

	public void setDevGetGpsDataEntity(DeviceGetGpsDataEntity[] devGetGpsDataEntity) {
		this.devGetGpsDataEntity = devGetGpsDataEntity;
	}			
}
