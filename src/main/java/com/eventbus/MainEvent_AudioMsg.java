/*
 * Carries one voice message push; setObject stores the audio content and returns the event, so it
 * can be filled and posted in one chain.
 */
package com.eventbus;

import com.torveren.www.bean.XGPushEntity_Content_Audio;

/**
 * A voice message push, for the main and chat screens.
 */
public class MainEvent_AudioMsg extends Event {

	private XGPushEntity_Content_Audio object;

	public MainEvent_AudioMsg(String name, int code) {
		super(name, code);
	}

	public MainEvent_AudioMsg setObject(XGPushEntity_Content_Audio object) {
		this.object = object;
		return this;
	}

	public XGPushEntity_Content_Audio getObject() {
		return object;
	}
}
