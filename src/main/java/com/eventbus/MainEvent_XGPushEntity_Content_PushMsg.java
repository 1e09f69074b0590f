/*
 * Carries one notification push content object; setObject stores it and returns the event itself,
 * so callers can create, fill and post it in a single chained expression.
 */
package com.eventbus;

import com.torveren.www.bean.XGPushEntity_Content_PushMsg;

/**
 * A notification push (text message, call, fence, battery...).
 */
public class MainEvent_XGPushEntity_Content_PushMsg extends Event {

	private XGPushEntity_Content_PushMsg object;

	public MainEvent_XGPushEntity_Content_PushMsg(String name, int code) {
		super(name, code);
	}

	public MainEvent_XGPushEntity_Content_PushMsg setObject(XGPushEntity_Content_PushMsg object) {
		this.object = object;
		return this;
	}

	public XGPushEntity_Content_PushMsg getObject() {
		return object;
	}
}
