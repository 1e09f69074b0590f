/*
 * Carries a failure code and a description, and turns known English error phrases in the
 * description into Chinese messages when it is read. setDiscrip stores the raw text. getDiscrip
 * translates it and writes the result back into the field.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class IFlytekFailureEntity implements Serializable{

	private static final long serialVersionUID = 3039468490473550773L;

	private String code = "";

	private String discrip = "";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Appending "" turns a null description into the text "null", so the contains checks below
	 * never receive null.
	 */
	public String getDiscrip() {
		discrip = discrip + "";
		// The checks are case-sensitive and none stops early. A match replaces the text with
		// Chinese, which no later English phrase can match, so the earliest matching check
		// decides. For example, "User Not EXIST" becomes 用户不存在 and is not reached by the later
		// "User EXIST" check.
		if (discrip.contains("unkown error")) {
			discrip = "未知错误";
		}
		if (discrip.contains("Response have no data")) {
			discrip = "没有数据";
		}
		if (discrip.contains("Unknown")) {
			discrip = "未知错误";
		}
		if (discrip.contains("Watch offline")) {
			discrip = "手表在不线";
		}

		if (discrip.contains("Operate TimeOut")) {
			discrip = "操作超时";
		}
		if (discrip.contains("Service Unavailable")) {
			discrip = "服务不可用";
		}
		if (discrip.contains("Bad Gateway")) {
			discrip = "错误网关";
		}
		if (discrip.contains("Not Implemented")) {
			discrip = "未实现";
		}
		if (discrip.contains("Internal Server Error")) {
			discrip = "服务器错误";
		}
		if (discrip.contains("Not Found")) {
			discrip = "没有找到";
		}
		if (discrip.contains("Forbidden")) {
			discrip = "禁止访问";
		}
		if (discrip.contains("Unauthorized")) {
			discrip = "用户名或密码错误";
		}
		if (discrip.contains("Authentication needed")) {
			discrip = "用户名或密码错误";
		}
		if (discrip.contains("Bad Request")) {
			discrip = "错误请求";
		}
		if (discrip.contains("Not Modified")) {
			discrip = "没有修改";
		}
		if (discrip.contains("Memery Error")) {
			discrip = "服务器内存错误";
		}
		if (discrip.contains("Error Params")) {
			discrip = "参数错误";
		}
		if (discrip.contains("Token Error")) {
			discrip = "验证错误";
		}

		if (discrip.contains("Operate Failed")) {
			discrip = "操作失败";
		}
		if (discrip.contains("databse operate Failed")) {
			discrip = "数据库操作失败";
		}

		if (discrip.contains("User Not EXIST")) {
			discrip = "用户不存在";
		}
		if (discrip.contains("User EXIST")) {
			discrip = "用户已经存在";
		}
		if (discrip.contains("User Login Failed")) {
			discrip = "登录失败";
		}
		if (discrip.contains("User Login Timeout")) {
			discrip = "登录超时";
		}

		if (discrip.contains("Watch not exist")) {
			discrip = "手表不存在";
		}
		if (discrip.contains("Watch already bind simard")) {
			discrip = "该手表已经绑定了手机号";
		}
		if (discrip.contains("Watch must bind simard first")) {
			discrip = "请先给手表绑定手机号";
		}
		if (discrip.contains("Watch Password error")) {
			discrip = "管理密码错误";
		}

		if (discrip.contains("verify code error")) {
			discrip = "验证码错误";
		}
		// Text with no known phrase comes back unchanged. Because the field is overwritten, later
		// calls return the translated text as is.
		return discrip;
	}

	public void setDiscrip(String discrip) {
		this.discrip = discrip;
	}
}
