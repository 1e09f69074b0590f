/*
 * Wraps the single slots object of a speech understanding result. The reference stays null until
 * setSlots is called.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class SpeechUnderstanderSemanticEntity implements Serializable{
	private static final long serialVersionUID = 3039468490473550773L;

	private SpeechUnderstanderSemanticSlotsEntity slots;

	
	  public SpeechUnderstanderSemanticSlotsEntity getSlots() {
		return slots;
	}

	public void setSlots(SpeechUnderstanderSemanticSlotsEntity slots) {
		this.slots = slots;
	}

	  
}
