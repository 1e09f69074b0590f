// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss): a failed operation.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	private static final long serialVersionUID = 1L;

	public OSSException(String objectKey, String message, Throwable cause) {
		super("[" + objectKey + "] " + message, cause);
	}
}
