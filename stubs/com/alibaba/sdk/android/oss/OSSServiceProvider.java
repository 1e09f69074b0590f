// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss): the service.
// Objects are files in a local folder: <root>/<bucket>/<key>, where <root> is the system property
// "oss.dir" when set, else <application files dir>/oss.
package com.alibaba.sdk.android.oss;

import java.io.File;

import android.content.Context;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSServiceProvider implements OSSService {

	private static final OSSServiceProvider service = new OSSServiceProvider();

	private Context context;

	private OSSServiceProvider() {
	}

	public static OSSServiceProvider getService() {
		return service;
	}

	/** The app passes its Application. */
	public void setApplicationContext(Context context) {
		this.context = context;
	}

	@Override
	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	@Override
	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(objectKey, objectFile(bucket, objectKey));
	}

	@Override
	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(objectKey, objectFile(bucket, objectKey));
	}

	private File objectFile(OSSBucket bucket, String objectKey) {
		String dir = System.getProperty("oss.dir");
		File root = dir != null && dir.length() > 0 ? new File(dir) : new File(context.getFilesDir(), "oss");
		return new File(new File(root, bucket.getBucketName()), objectKey);
	}
}
