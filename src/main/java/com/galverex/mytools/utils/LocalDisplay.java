/*
 * Keeps the screen width and density in static fields and converts dp to pixels, rounding half up.
 * The density starts from the system resources, so dp2px works before init, but
 * SCREEN_WIDTH_PIXELS stays 0 until init runs.
 */
package com.galverex.mytools.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion. App calls init(Context) at start.
 */
public class LocalDisplay {

	public static int SCREEN_WIDTH_PIXELS;
	private static float SCREEN_DENSITY = Resources.getSystem().getDisplayMetrics().density;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SCREEN_WIDTH_PIXELS = dm.widthPixels;
		SCREEN_DENSITY = dm.density;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// At density 1.5, 3 dp gives 4.5 + 0.5, truncated to 5 pixels.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dp2px(float dp) {
		return (int) (dp * SCREEN_DENSITY + 0.5f);
	}
}
