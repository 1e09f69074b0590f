/*
 * Forwards debug and info messages to Log, turning a null message into the text null.
 */
package com.galverex.mytools.utils;

import android.util.Log;

/**
 * Log wrapper.
 */
public class TcLog {

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, "" + msg);
	}
}
