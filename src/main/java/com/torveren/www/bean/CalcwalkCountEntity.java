/*
 * Serializable holder for a walk count and a long sync time, both starting at zero; no unit or
 * meaning for the time is set here.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class CalcwalkCountEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;
	
	private int   walkNum = 0;
	private long  synTime = 0L;
	
	public int getWalkNum() {
		return walkNum;
	}
	public void setWalkNum(int walkNum) {
		this.walkNum = walkNum;
	}
	public long getSynTime() {
		return synTime;
	}
	public void setSynTime(long synTime) {
		this.synTime = synTime;
	}
}
