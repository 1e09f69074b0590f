// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss): the service interface.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public interface OSSService {

	OSSBucket getOssBucket(String bucketName);

	OSSFile getOssFile(OSSBucket bucket, String objectKey);

	OSSData getOssData(OSSBucket bucket, String objectKey);
}
