/*
 * Models one voice message in a group chat, stored by xUtils as a row keyed by audiomsgId. Only
 * userId, groupid and readFlag are persisted alongside the key; the @Transient fields live only in
 * memory. Getters convert raw values for display: audio length as an int, send time as a weekday
 * plus date text, and a sender label. isComMeg compares the sender with the logged-in phone from
 * App, so it needs an Activity and a login result.
 */
package com.torveren.www.bean;

import android.app.Activity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.App;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The unique index on audiomsgId is created right after the table and rejects a second row for the
 * same message id.
 */
@Table(name="UnReadAudioMsgEntity",
execAfterTableCreated="CREATE UNIQUE INDEX index_name ON UnReadAudioMsgEntity(audiomsgId)")
public class UnReadAudioMsgEntity  implements Serializable,Cloneable{
	private static final long serialVersionUID = -7040626298928804086L;
	
	@Id
	@NoAutoIncrement
	private int audiomsgId = 0;
	@Column(column="userId")
	private String userId = "";
	
	@Column(column="groupid")
	private int groupid = 0;
	
	@Transient
	private String audiopath = "";
	@Transient
	private String audiotime = "";
	@Transient
	private String audiosender = "";
	@Transient
	private String sendertype = "";
	@Transient
	private int audiosendtime = 0;
	
	@Transient
	private String msgtype = "";
	@Transient
	private String nikname = "";
	@Transient
	private String headImage = "";
	@Column(column="readFlag")
	private int readFlag = 1;

	public int getAudiomsgId() {
		return audiomsgId;
	}

	public void setAudiomsgId(int audiomsgId) {
		this.audiomsgId = audiomsgId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getAudiopath() {
		return audiopath;
	}

	public void setAudiopath(String audiopath) {
		this.audiopath = audiopath;
	}

	public String getAudiotime() {
		return audiotime;
	}
	
	/**
	 * Parses audiotime as whole seconds, so "12" gives 12. Input such as "", "1.5" or null (turned
	 * into "null" by the append) throws NumberFormatException, which is printed, and 0 is
	 * returned.
	 */
	public int getAudiotimeEx() {
		int seconds = 0;
		try {
			seconds = Integer.parseInt(audiotime+"");
			   } catch (NumberFormatException e) {
			     e.printStackTrace();
		}
		return seconds;
	}

	public void setAudiotime(String audiotime) {
		this.audiotime = audiotime;
	}

	public String getAudiosender() {
		return audiosender;
	}

	public void setAudiosender(String audiosender) {
		this.audiosender = audiosender;
	}

	public String getSendertype() {
		return sendertype;
	}

	public void setSendertype(String sendertype) {
		this.sendertype = sendertype;
	}

	/**
	 * Widens the stored seconds to long before multiplying by 1000, because Date takes
	 * milliseconds and the int product could overflow; 86400 becomes 86400000 ms. The result is
	 * StringUtils.getWeek(date), a space, then the date with an unpadded month and padded day,
	 * formatted in the device's default time zone.
	 */
	public String getAudiosendtime() {
		
		SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-M-dd HH:mm");     
		long lcc_time = audiosendtime;
		// audiosendtime is in seconds
		Date date = new Date(lcc_time * 1000);
		String strTime = StringUtils.getWeek(date)+" "+sdf.format(date);
		return strTime;
	}
	
	public int getAudiosendtimeEx() {
		return audiosendtime;
	}

	public void setAudiosendtime(int audiosendtime) {
		this.audiosendtime = audiosendtime;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}
	/**
	 * Returns true when the sender, passed through StringUtils.getStringValue, differs from the
	 * login phone, meaning the message came from someone other than the logged-in user.
	 */
	public boolean isComMeg(Activity activity)	{
		return !(0==StringUtils.getStringValue(audiosender).compareTo(App.getInstance().getLoginResult(activity).getLoginPhone()));
	}

	public String getNikname() {
		return nikname;
	}

	public void setNikname(String nikname) {
		this.nikname = nikname;
	}
	
	/**
	 * Returns the nickname unless it is blank, and otherwise returns the audiosender value.
	 */
	public String GET_NICK_NAME(){
    	String name;
    	if(!StringUtils.isBlank(nikname)){
    		name = nikname;
    	}else{
    		name = audiosender;
    	}
    	return name;
    }

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
	
}
