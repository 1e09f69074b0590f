/*
 * Holds a SIM card string and a date string, both starting as "" rather than null, with no logic
 * beyond the accessors.
 */
package com.torveren.www.bean;

public class stHistoryItem {

	
	private String szSimCard = "";
	
	private String szDate = "";
	
	
	
	public String getSzSimCard() {
		return szSimCard;
	}
	public void setSzSimCard(String szSimCard) {
		this.szSimCard = szSimCard;
	}
	public String getSzDate() {
		return szDate;
	}
	public void setSzDate(String szDate) {
		this.szDate = szDate;
	}
	
}
