/*
 * Row type for the xUtils database. @Table and @Column map the class and each field to a table and
 * column of the same names, and @Id marks id as the row key. Defaults of "" and 0 hold until the
 * setters run.
 */
package com.torveren.www.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Whether a voice group has unread messages for a user (userId is the login phone): readFlag 1
 * means unread messages wait in group groupid. id is generated when the row is saved.
 */
@Table(name="UnReadAudioMsgSuperEntity")
public class UnReadAudioMsgSuperEntity implements Serializable {
	private static final long serialVersionUID = -7040626298928804086L;

	@Id(column="id")
	private int id;

	@Column(column="userId")
	private String userId = "";

	@Column(column="groupid")
	private int groupid = 0;

	/**
	 * Starts at 0, so a newly built row means "no unread messages" until readFlag is set to 1.
	 */
	@Column(column="readFlag")
	private int readFlag = 0;

	/**
	 * Any string is stored as given, including null, which replaces the "" default.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
}
