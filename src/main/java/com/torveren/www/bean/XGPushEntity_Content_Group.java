/*
 * Holds only message_type, which starts at 0 and changes only through its setter.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Content of a voice group push (types 11, 12, 13).
 */
public class XGPushEntity_Content_Group implements Serializable {

	private static final long serialVersionUID = 3039468490473550773L;

	private int message_type = 0;

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
}
