// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): an error with its code.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
		this.description = description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + ".(错误码:" + errorCode + ")" : description;
	}
}
