/*
 * Parses date text by trying fixed patterns from longest to shortest and accepting the first one
 * that consumes the whole trimmed text.
 */
package com.galverex.mytools.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parsing.
 */
public class DateUtil {

	/** Forms a schedule time comes in: a full date and time, or a time of day alone. */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm" };

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" (or a shorter form of it, or "HH:mm:ss"); null when the text fits none.
	 */
	public static Date getDateFromString(String str) {
		if (str == null) {
			return null;
		}
		String text = str.trim();
		for (String pattern : PATTERNS) {
			// A new formatter for every attempt means no SimpleDateFormat instance is shared
			// between calls or threads.
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them over.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			// Requiring the whole text to be read rejects trailing text: "12:30 x" stops at index
			// 5, so every pattern fails and null is returned.
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}
}
