/*
 * Carries a group change push; setObject stores it and returns the event, so it can be built and
 * posted in one chain.
 */
package com.eventbus;

import com.torveren.www.bean.XGPushEntity_Content_Group;

/**
 * A voice group change push.
 */
public class MainEvent_GroupMsg extends Event {

	private XGPushEntity_Content_Group object;

	public MainEvent_GroupMsg(String name, int code) {
		super(name, code);
	}

	public MainEvent_GroupMsg setObject(XGPushEntity_Content_Group object) {
		this.object = object;
		return this;
	}
}
