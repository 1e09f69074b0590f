/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): shows a local image file in a view (an ImageView's
 * image, else the view's background), decoded with BitmapFactory.decodeFile. A file that is missing or not an
 * image shows the config's load-failed drawable, if it has one; no view, nothing to show. The app calls it on the
 * main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}

	public void display(View container, String path) {
		display(container, path, null);
	}

	public void display(View container, String path, BitmapDisplayConfig config) {
		if (container == null) {
			return;
		}
		Bitmap bitmap = null;
		if (path != null && new File(path).isFile()) {
			// Decoded at once on the calling thread with no cache; xUtils loads in the background
			// and also takes URLs.
			bitmap = BitmapFactory.decodeFile(path);
		}
		Drawable shown = bitmap != null ? new BitmapDrawable(container.getResources(), bitmap)
				: config != null ? config.getLoadFailedDrawable() : null;
		if (shown == null) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(shown);
		} else {
			container.setBackgroundDrawable(shown);
		}
	}
}
