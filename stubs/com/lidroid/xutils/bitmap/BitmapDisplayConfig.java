/* Stand-in for xUtils 2 (com.lidroid.xutils.bitmap.BitmapDisplayConfig): the drawable BitmapUtils shows when an image cannot be loaded. */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {
	private Drawable loadFailedDrawable;

	/** BitmapUtils loads at once, so no loading drawable is ever shown or kept. */
	public void setLoadingDrawable(Drawable loadingDrawable) {
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
