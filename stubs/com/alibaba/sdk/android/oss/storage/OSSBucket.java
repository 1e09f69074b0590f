// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss): a bucket handle.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

	private final String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
}
