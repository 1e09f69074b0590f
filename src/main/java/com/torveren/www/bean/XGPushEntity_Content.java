/*
 * Wraps one push payload as a type string plus a message body; the body starts null until
 * setPushmsg is called, so readers must check it before use.
 */
package com.torveren.www.bean;

import java.io.Serializable;

public class XGPushEntity_Content implements Serializable {

	private static final long serialVersionUID = 3039468490473550773L;
	
	
	private String type = "";
	private XGPushEntity_Content_PushMsg pushmsg = null;
	
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public XGPushEntity_Content_PushMsg getPushmsg() {
		return pushmsg;
	}
	
	
	
	public void setPushmsg(XGPushEntity_Content_PushMsg pushmsg) {
		this.pushmsg = pushmsg;
	}
	
	
	
	
}
