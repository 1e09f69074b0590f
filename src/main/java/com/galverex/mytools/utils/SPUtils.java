/*
 * Reads and writes one private preferences file, choosing the typed accessor from the runtime type
 * of the value or of the default.
 */
package com.galverex.mytools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper; the type of a value follows the type of the object given.
 */
public class SPUtils {

	private static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		// Values other than String, Integer or Boolean, including null, are not stored, though
		// commit still runs.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		}
		// commit writes synchronously and blocks until the file is updated.
		editor.commit();
	}

	/**
	 * Reads a value of the same type as defaultObject; defaultObject when the key is absent.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		}
		// Any other default is cast to Boolean; a stored value whose type differs from the
		// default's makes SharedPreferences throw ClassCastException.
		return sp.getBoolean(key, (Boolean) defaultObject);
	}
}
