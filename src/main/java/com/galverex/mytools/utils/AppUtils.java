/*
 * Reads the app's own version name from the package manager and returns an empty string instead of
 * throwing when the lookup fails.
 */
package com.galverex.mytools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Facts about the app itself.
 */
public class AppUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtils", "getVersionName: " + e.getMessage());
			return "";
		}
	}
}
