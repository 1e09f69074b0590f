/*
 * Resolves a Uri to a filesystem path by its scheme and provider. File Uris give their path
 * directly, document Uris from the external storage, downloads and media providers are mapped from
 * their document id, and any other content Uri is queried for its data column. Every query goes
 * through getDataColumn, and any failure or missing row ends in null.
 */
package com.galverex.mytools.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Turns a picture's Uri (file, media content or picker document) into a file path.
 */
public class GetPathFromUri {

	/**
	 * The file path behind uri, or null when it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Checked before the generic content case, because document Uris also use the content
		// scheme and need their id mapped first.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:rest, for example image:42 or primary:DCIM/a.jpg.
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority) && split.length == 2) {
				if ("primary".equalsIgnoreCase(split[0])) {
					// primary:DCIM/a.jpg becomes the external storage directory plus /DCIM/a.jpg;
					// any other volume gives null.
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					// A non-numeric id is read as raw:path, and its path part is returned as it
					// is.
					return split.length == 2 && "raw".equals(split[0]) ? split[1] : null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				// image:42 selects the row with _id 42 from the images table; the id is passed as
				// a bound argument.
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
			}
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		try {
			// Only the data column is requested; a null cursor or an empty result falls through to
			// null.
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			// Failing queries, such as one refused for lack of permission, are logged and end in
			// null instead of propagating.
			Log.e("GetPathFromUri", "query " + uri + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				// Closed on every path, including the early return from inside the try.
				cursor.close();
			}
		}
		return null;
	}
}
