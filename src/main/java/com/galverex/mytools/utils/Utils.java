/*
 * Keeps the picture files in one folder on external storage and creates the folder on demand.
 * getPortraitFile gives a fixed target for the camera, and saveMyBitmap writes each crop as a new
 * PNG.
 */
package com.galverex.mytools.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the head pictures: the camera's output file and the saved cropped pictures.
 */
public class Utils {

	private static final String TAG = "Utils";

	private static File getImageDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "watchphone_image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The file the camera writes its photo to.
	 */
	public static File getPortraitFile() {
		// Because the name is fixed, each new photo replaces the last one.
		return new File(getImageDir(), "portrait.jpg");
	}

	/**
	 * Saves the bitmap as a new PNG file; returns its absolute path, or null when it cannot be written.
	 */
	public static String saveMyBitmap(Bitmap bitmap) {
		// The millisecond timestamp gives each saved picture its own name.
		File file = new File(getImageDir(), "head_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "saveMyBitmap: " + e.getMessage());
			return null;
		} finally {
			// The stream is closed on every path, including after the successful return.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close: " + e.getMessage());
				}
			}
		}
	}
}
