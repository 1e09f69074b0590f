/*
 * Carries one voice message push to subscribers; setObject stores the audio content and returns
 * the event, so it can be created, filled and posted in one expression.
 */
package com.eventbus;

import com.torveren.www.bean.XGPushEntity_Content_Audio;

/**
 * A voice message push, for the intercom list screen.
 */
public class AudioEvent_AudioMsg extends Event {

	private XGPushEntity_Content_Audio object;

	public AudioEvent_AudioMsg(String name, int code) {
		super(name, code);
	}

	public AudioEvent_AudioMsg setObject(XGPushEntity_Content_Audio object) {
		this.object = object;
		return this;
	}

	public XGPushEntity_Content_Audio getObject() {
		return object;
	}
}
