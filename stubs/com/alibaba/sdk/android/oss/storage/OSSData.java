// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss): an object handle used
// for deletion. The object is the file <root>/<bucket>/<key> (see OSSServiceProvider).
package com.alibaba.sdk.android.oss.storage;

import java.io.File;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

public class OSSData {

	private final String objectKey;
	private final File objectFile;

	public OSSData(String objectKey, File objectFile) {
		this.objectKey = objectKey;
		this.objectFile = objectFile;
	}

	public void deleteInBackground(final DeleteCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final boolean deleted = objectFile.isFile() && objectFile.delete();
				mainHandler.post(new Runnable() {
					public void run() {
						if (deleted)
							callback.onSuccess(objectKey);
						else
							callback.onFailure(objectKey, new OSSException(objectKey, "NoSuchKey: " + objectKey, null));
					}
				});
			}
		}, "oss-delete").start();
	}
}
