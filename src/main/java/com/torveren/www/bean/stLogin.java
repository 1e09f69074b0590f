/*
 * Holds a result code, an id string and an integer length for that id; nIdLen is set on its own
 * and is never derived from szId.
 */
package com.torveren.www.bean;

public class stLogin {

	int res;
	
	
	private String szId;
	private int nIdLen;
	
	
	public int getRes() {
		return res;
	}
	public void setRes(int res) {
		this.res = res;
	}
	public String getSzId() {
		return szId;
	}
	public void setSzId(String szId) {
		this.szId = szId;
	}
	public int getnIdLen() {
		return nIdLen;
	}
	public void setnIdLen(int nIdLen) {
		this.nIdLen = nIdLen;
	}
	 
	
}
