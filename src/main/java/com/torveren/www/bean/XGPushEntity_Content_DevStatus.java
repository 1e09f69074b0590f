/*
 * Serializable holder with defaults of "" for watchId and 0 for status. A push that omits status
 * therefore reads as the watch going offline.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Content of a watch status push (type 14): status 0 means the watch went offline, any other
 * value online.
 */
public class XGPushEntity_Content_DevStatus implements Serializable {

	private static final long serialVersionUID = 3039468490473550773L;

	private String watchId = "";
	private int status = 0;

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
