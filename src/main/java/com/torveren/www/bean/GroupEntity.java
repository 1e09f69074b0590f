/*
 * Describes a chat group as an xUtils database row keyed by groupId, with extra details such as
 * creator phone, creation time, member count and the member array. loginPhone and unreadnum are
 * mapped by explicit @Column annotations. getGroupName builds a display label by asking each
 * member for its GET_NICK_NAME.
 */
package com.torveren.www.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The unique index is created right after the table, so a second row with the same groupid is
 * rejected. SQLite matches column names without regard to case, so groupid refers to the groupId
 * key column.
 */
@Table(name="GroupEntity",execAfterTableCreated="CREATE UNIQUE INDEX index_name ON GroupEntity(groupid)")
public class GroupEntity implements Serializable,Cloneable{
	private static final long serialVersionUID = -7040626298928804086L;

	@Column(column="loginPhone")
	private String loginPhone = "";
	
	private String ownerid = "";
	
	@Id
	@NoAutoIncrement
	private int groupId = 0;
	
	@Column(column="unreadnum")
	private int unreadnum = 0;

	private String ctphone = "";
	private int cttype = 0;
	private String ctime;
	private String ctnikname;
	private int membercount;
	private GroupMembersEntity[] members;
	private int readFlag = 1;
	
	

	public String getLoginPhone() {
		return loginPhone;
	}

	public void setLoginPhone(String loginPhone) {
		this.loginPhone = loginPhone;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getUnreadnum() {
		return unreadnum;
	}

	public void setUnreadnum(int unreadnum) {
		this.unreadnum = unreadnum;
	}

	public String getCtphone() {
		return ctphone;
	}

	public void setCtphone(String ctphone) {
		this.ctphone = ctphone;
	}

	public int getCttype() {
		return cttype;
	}

	public void setCttype(int cttype) {
		this.cttype = cttype;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCtnikname() {
		return ctnikname;
	}

	public void setCtnikname(String ctnikname) {
		this.ctnikname = ctnikname;
	}

	public int getMembercount() {
		return membercount;
	}

	public void setMembercount(int membercount) {
		this.membercount = membercount;
	}

	public GroupMembersEntity[] getMembers() {
		return members;
	}

	public void setMembers(GroupMembersEntity[] members) {
		this.members = members;
	}
	/**
	 * Joins each member's display name, each followed by two spaces: members Ann and Bo give "Ann
	 * Bo  ", trailing spaces included. A null array gives "", and a null element throws
	 * NullPointerException.
	 */
	public String getGroupName(){
		String temp = "";
		for(int i=0; members!=null && i<members.length; i++){
			temp += members[i].GET_NICK_NAME() + "  ";
		}
		return temp;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	
	
}
