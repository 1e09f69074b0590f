/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): shows a local image file in a view (an ImageView's
 * image, else the view's background), decoded with BitmapFactory.decodeFile. A file that is missing or not an
 * image shows the config's load-failed drawable, if it has one. The view is set on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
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

	public void display(final View container, String path, BitmapDisplayConfig config) {
		Bitmap decoded = null;
		if (path != null && new File(path).isFile()) {
			decoded = BitmapFactory.decodeFile(path);
		}
		final Bitmap bitmap = decoded;
		final Drawable failed = config != null ? config.getLoadFailedDrawable() : null;
		if (bitmap == null && failed == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				if (container instanceof ImageView) {
					if (bitmap != null) {
						((ImageView) container).setImageBitmap(bitmap);
					} else {
						((ImageView) container).setImageDrawable(failed);
					}
				} else {
					container.setBackgroundDrawable(bitmap != null
							? new BitmapDrawable(container.getResources(), bitmap) : failed);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
