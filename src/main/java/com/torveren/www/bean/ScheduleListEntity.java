/*
 * Represents one schedule reminder: its id, repeat and week values, content, time text, status,
 * and the phone and nickname of whoever set it. The getters shape values for display. The time
 * getter rewrites plus signs, the week is formatted through StringUtils.formatWeek, and
 * GET_NICK_NAME chooses between nickname and phone.
 */
package com.torveren.www.bean;

import com.galverex.mytools.utils.StringUtils;

import java.io.Serializable;

public class ScheduleListEntity implements Serializable{
	private static final long serialVersionUID = 3039468490473550773L;

	private String scheduleid = "";
	private int schedulerepeat = 0;
    private String schedulecontent = "";
    private String scheduletime = "";

    private int scheduleweek = 0;
    private int schedulestatus = 0;
    
    private String schedulesetphone = "";
	private String schedulesetnikname = "";

	public String getScheduleid() {
		return scheduleid;
	}

	public void setScheduleid(String scheduleid) {
		this.scheduleid = scheduleid;
	}

	public int getSchedulerepeat() {
		return schedulerepeat;
	}

	public void setSchedulerepeat(int schedulerepeat) {
		this.schedulerepeat = schedulerepeat;
	}

	public String getSchedulecontent() {
		return schedulecontent;
	}

	public void setSchedulecontent(String schedulecontent) {
		this.schedulecontent = schedulecontent;
	}

	/**
	 * Turns null into "" and each '+' into a space, then stores the result back into the field.
	 * For example, "08:30+Mon" becomes "08:30 Mon", and repeated calls return the same text.
	 */
	public String getScheduletime() {
	    if (scheduletime == null) {
		    scheduletime = "";
	    }
		scheduletime = scheduletime.replace("+", " ");
		return scheduletime;
	}

	public void setScheduletime(String scheduletime) {
		this.scheduletime = scheduletime;
	}

	public int getScheduleweek() {
		return scheduleweek;
	}

	public void setScheduleweek(int scheduleweek) {
		this.scheduleweek = scheduleweek;
	}

	public int getSchedulestatus() {
		return schedulestatus;
	}

	public void setSchedulestatus(int schedulestatus) {
		this.schedulestatus = schedulestatus;
	}

	public String getWeekFormatString(){
		return StringUtils.formatWeek(scheduleweek);
	}

	/**
	 * Static form of getWeekFormatString for callers that hold only the week int and no entity.
	 */
	public static String getWeekFormatString_s(int scheduleweek){
		return StringUtils.formatWeek(scheduleweek);
	}
	
	public String getSchedulesetphone() {
		return schedulesetphone;
	}

	public void setSchedulesetphone(String schedulesetphone) {
		this.schedulesetphone = schedulesetphone;
	}

	public String getSchedulesetnikname() {
		return schedulesetnikname;
	}

	public void setSchedulesetnikname(String schedulesetnikname) {
		this.schedulesetnikname = schedulesetnikname;
	}
	
	/**
	 * Returns the setter's nickname unless it is blank, and otherwise returns schedulesetphone.
	 */
	public String GET_NICK_NAME(){
    	String name;
    	if(!StringUtils.isBlank(schedulesetnikname)){
    		name = schedulesetnikname;
    	}else{
    		name = schedulesetphone;
    	}
    	return name;
    }
}
