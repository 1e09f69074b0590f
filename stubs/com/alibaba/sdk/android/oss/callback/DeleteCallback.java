// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss): delete callback.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface DeleteCallback {

	void onSuccess(String objectKey);

	void onFailure(String objectKey, OSSException ossException);
}
