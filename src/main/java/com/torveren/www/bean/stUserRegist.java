/*
 * Registration data holder: phone, password, user name, sex, birth date and two bind ids, all kept
 * as strings and read or written through plain getters and setters, plus an int result code res.
 */
package com.torveren.www.bean;

public class stUserRegist {

	/**
	 * Each string starts as "" rather than null, so a getter returns an empty string until its
	 * setter runs.
	 */
	private String szPhone="",szPwd="",szUserName="",nSex="",szBirth="",szbindPhoneId="",szbindIMEI="";
	/**
	 * Package-private and 0 until setRes is called.
	 */
	int res;

	public int getRes() {
		return res;
	}
	public void setRes(int res) {
		this.res = res;
	}
	public String getSzPhone() {
		return szPhone;
	}
	public void setSzPhone(String szPhone) {
		this.szPhone = szPhone;
	}
	public String getSzPwd() {
		return szPwd;
	}
	public void setSzPwd(String szPwd) {
		this.szPwd = szPwd;
	}
	public String getSzUserName() {
		return szUserName;
	}
	public void setSzUserName(String szUserName) {
		this.szUserName = szUserName;
	}
	public String getnSex() {
		return nSex;
	}
	public void setnSex(String nSex) {
		this.nSex = nSex;
	}
	public String getSzBirth() {
		return szBirth;
	}
	public void setSzBirth(String szBirth) {
		this.szBirth = szBirth;
	}
	public String getSzbindPhoneId() {
		return szbindPhoneId;
	}
	public void setSzbindPhoneId(String szbindPhoneId) {
		this.szbindPhoneId = szbindPhoneId;
	}
	public String getSzbindIMEI() {
		return szbindIMEI;
	}
	public void setSzbindIMEI(String szbindIMEI) {
		this.szbindIMEI = szbindIMEI;
	}

	/**
	 * 将字符串转换为字节数组
	 */
	public byte[] getConvertBytes(String temp){
		// Encodes with the platform default charset, so non-ASCII text can give different bytes on
		// devices with different defaults; a null argument throws NullPointerException.
		byte[] tempBytes = temp.getBytes();
		return tempBytes;
	}
	
	
}
