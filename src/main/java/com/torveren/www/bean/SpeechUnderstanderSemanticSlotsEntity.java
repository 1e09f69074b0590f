/*
 * Serializable holder that links an understood reminder's content to a
 * SpeechUnderstanderSemanticSlotsDatetimeEntity. getDatetime returns the stored reference as it
 * is, so a caller must check it for null before reading the date or time inside.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Slots of an understood reminder: its content and its date and time. Both stay null when the
 * result lacks them.
 */
public class SpeechUnderstanderSemanticSlotsEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	private String content;
	private SpeechUnderstanderSemanticSlotsDatetimeEntity datetime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SpeechUnderstanderSemanticSlotsDatetimeEntity getDatetime() {
		return datetime;
	}

	public void setDatetime(SpeechUnderstanderSemanticSlotsDatetimeEntity datetime) {
		this.datetime = datetime;
	}
}
