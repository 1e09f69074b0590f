/*
 * Plain serializable holder of getters and setters with no logic. Every field starts as the empty
 * string rather than null, so a field the login answer leaves out reads as "". The setters store
 * whatever they are given, so passing null replaces that "" default, and later readers then get
 * null.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * The logged-in user, as the login answer gives it ("user"). loginPhone and password are not
 * sent by the server: the login screen sets them from what was typed.
 */
public class IFlyTek_LoginEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	private String userid = "";
	private String userName = "";
	private String headImage = "";
	private String loginPhone = "";
	/**
	 * Holds the password exactly as typed, with no hashing or transformation here.
	 */
	private String password = "";

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getLoginPhone() {
		return loginPhone;
	}

	public void setLoginPhone(String loginPhone) {
		this.loginPhone = loginPhone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
