/*
 * Plain serializable holder with only getters and setters and no default values. A caller must
 * therefore check both text and semantic for null before reading either.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Result of speech understanding: text is what was said, semantic what was understood. Both stay
 * null when the result lacks them.
 */
public class SpeechUnderstanderEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	private String text;
	private SpeechUnderstanderSemanticEntity semantic;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public SpeechUnderstanderSemanticEntity getSemantic() {
		return semantic;
	}

	public void setSemantic(SpeechUnderstanderSemanticEntity semantic) {
		this.semantic = semantic;
	}
}
