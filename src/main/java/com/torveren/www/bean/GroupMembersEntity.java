/*
 * Holds one group member's id, type, nickname, avatar reference and selection flag. Every string
 * starts as "" and selFlag as false. GET_NICK_NAME chooses the label shown for the member.
 */
package com.torveren.www.bean;

import com.galverex.mytools.utils.StringUtils;

import java.io.Serializable;

public class GroupMembersEntity implements Serializable,Cloneable{
	private static final long serialVersionUID = -7040626298928804086L;

	private String memberid = "";
    private String type = "";
    private boolean selFlag = false;
    private String nikname = "";
    private String headImage = "";
	public String getMemberid() {
		return memberid;
	}
	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isSelFlag() {
		return selFlag;
	}
	public void setSelFlag(boolean selFlag) {
		this.selFlag = selFlag;
	}
	
	public String getNikname() {
		return nikname;
	}

	public void setNikname(String nikname) {
		this.nikname = nikname;
	}
	
	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

    /**
     * Returns the nickname unless StringUtils.isBlank judges it blank, and otherwise falls back to
     * memberid. For example, nikname "" with memberid "m42" returns "m42".
     */
    public String GET_NICK_NAME(){
    	String name;
    	if(!StringUtils.isBlank(nikname)){
    		name = nikname;
    	}else{
    		name = memberid;
    	}
    	return name;
    }
}
