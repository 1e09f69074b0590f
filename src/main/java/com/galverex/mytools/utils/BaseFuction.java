/*
 * Wraps Canvas calls so callers pass a corner plus a width and height instead of edges. Every fill
 * shares one static anti-aliased Paint that each call restyles before drawing, so calls must not
 * run on several threads at once.
 */
package com.galverex.mytools.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Canvas drawing helpers taking x, y, width, height.
 */
public class BaseFuction {

	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Limits later drawing to the rectangle (within the current clip). */
	public static void setClip(int x, int y, int width, int height, Canvas g) {
		g.clipRect(x, y, x + width, y + height);
	}

	public static void fillRect(int x, int y, int width, int height, int color, Canvas g) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		g.drawRect(x, y, x + width, y + height, paint);
	}

	/** Fills a rectangle with corners of the given arc width and height. */
	public static void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int color, Canvas g) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		// drawRoundRect takes corner radii, so the arc sizes are halved: arcWidth 20 gives a 10
		// pixel radius.
		g.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, paint);
	}
}
