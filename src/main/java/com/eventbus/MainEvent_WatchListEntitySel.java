/*
 * Carries one WatchListEntity reference, stored by a setter that returns the event, so it can be
 * filled and posted in one expression.
 */
package com.eventbus;

import com.torveren.www.bean.WatchListEntity;

/**
 * The watch chosen as the current watch.
 */
public class MainEvent_WatchListEntitySel extends Event {

	private WatchListEntity object;

	public MainEvent_WatchListEntitySel(String name, int code) {
		super(name, code);
	}

	public MainEvent_WatchListEntitySel setObject(WatchListEntity object) {
		this.object = object;
		return this;
	}

	public WatchListEntity getObject() {
		return object;
	}
}
