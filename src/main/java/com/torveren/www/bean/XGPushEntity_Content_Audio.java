/*
 * Serializable holder for one push's fields. -1 is the marker for an absent groupid or msgid, so a
 * reader should test against -1, not 0, because 0 is a value a push can carry.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Content of a voice message push (type 10): the group it was sent in, the sender and the message
 * id. groupid and msgid stay -1 and userid null when the push lacks them.
 */
public class XGPushEntity_Content_Audio implements Serializable {

	private static final long serialVersionUID = 3039468490473550773L;

	/**
	 * Starts at 0 and changes only through its setter.
	 */
	private int message_type = 0;
	private int groupid = -1;
	private String userid = null;
	private int msgid = -1;

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
}
