/*
 * Pairs a login user record with the array of watches that comes with it. Both references start
 * null, so callers must check them before use.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class IFlyTek_LoginExEntity implements Serializable{
	private static final long serialVersionUID = 3039468490473550773L;

	private IFlyTek_LoginEntity user;

    private WatchListEntity[] watchs;

	
	  public IFlyTek_LoginEntity getUser() {
		return user;
	}

	public void setUser(IFlyTek_LoginEntity user) {
		this.user = user;
	}

	public WatchListEntity[] getWatchs() {
		return watchs;
	}

	public void setWatchs(WatchListEntity[] watchs) {
		this.watchs = watchs;
	}

	  
}
