/*
 * One entry of the watch phone book, decoded from the server. cardtype sorts it into emergency,
 * call or monitor lists, and cardIsChecked flags it as new for the app.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * One number of the watch's phone book. cardtype: 1 emergency (SOS), 2 call, 3 monitor.
 * cardIsChecked 1 means the contact is new and not yet seen in the app.
 */
public class GetCardNumberEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	/**
	 * Identifies the entry on the server and is kept as text.
	 */
	private String cardid = "";
	private String cardname = "";
	/**
	 * Phone numbers are kept as strings, so leading zeros and a plus sign survive.
	 */
	private String cardnum = "";
	/**
	 * An optional short number, empty when not set.
	 */
	private String cardshortnum = "";
	/**
	 * The default 0 is none of the types 1 to 3, so an entry without a type falls into no list.
	 */
	private int cardtype = 0;
	/**
	 * Defaults to 0, so a missing field counts as already seen.
	 */
	private int cardIsChecked = 0;

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getCardshortnum() {
		return cardshortnum;
	}

	public void setCardshortnum(String cardshortnum) {
		this.cardshortnum = cardshortnum;
	}

	public int getCardtype() {
		return cardtype;
	}

	public void setCardtype(int cardtype) {
		this.cardtype = cardtype;
	}

	public int getCardIsChecked() {
		return cardIsChecked;
	}

	public void setCardIsChecked(int cardIsChecked) {
		this.cardIsChecked = cardIsChecked;
	}
}
