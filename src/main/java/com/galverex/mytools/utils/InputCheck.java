/*
 * Validates phone, password and nickname input; every check returns false for null.
 */
package com.galverex.mytools.utils;

import java.util.regex.Pattern;

/**
 * Checks of user input.
 */
public class InputCheck {

	/** 2 to 16 digits. */
	private static final Pattern PHONE = Pattern.compile("[0-9]{2,16}");
	/** Chinese characters, each optionally followed by pinyin marks such as "[=shan4]". */
	private static final Pattern NICKNAME = Pattern.compile("([\u4e00-\u9fa5]*(\\[.+\\])*)*");

	public static boolean phoneNumCheck(String phone) {
		// matches() requires the whole string to fit, so 12345 passes and 123-45 fails.
		return phone != null && PHONE.matcher(phone).matches();
	}

	/** Password length 6 to 16. */
	public static boolean passLengthCheck(String pass) {
		return pass != null && pass.length() >= 6 && pass.length() <= 16;
	}

	public static boolean nicknameCheck(String nickname) {
		// Every part of the pattern is optional, so an empty nickname passes.
		return nickname != null && NICKNAME.matcher(nickname).matches();
	}
}
