/*
 * Groups a result code with three integer span values, all starting at 0 until they are set. The
 * fields are package-private, so classes in this package can read them without going through the
 * accessors.
 */
package com.torveren.www.bean;

public class stTimeSpan {

	int res;

	
	int calcwalkSpan;
	
	
	int upSleepDataSpan;
	int upGPSDataSpan;				  
									
	public int getRes() {
		return res;
	}
	public void setRes(int res) {
		this.res = res;
	}
	public int getCalcwalkSpan() {
		return calcwalkSpan;
	}
	public void setCalcwalkSpan(int calcwalkSpan) {
		this.calcwalkSpan = calcwalkSpan;
	}
	
	
	
	public int getUpSleepDataSpan() {
		return upSleepDataSpan;
	}
	public void setUpSleepDataSpan(int upSleepDataSpan) {
		this.upSleepDataSpan = upSleepDataSpan;
	}
	
	
	
	public int getUpGPSDataSpan() {
		return upGPSDataSpan;
	}
	public void setUpGPSDataSpan(int upGPSDataSpan) {
		this.upGPSDataSpan = upGPSDataSpan;
	}
	
	
	
	
	
}
