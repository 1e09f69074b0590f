/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): a failed HTTP call. The code is the HTTP
 * status (0 when no answer came); getExternExceptionString() is the body the server sent with it ("" if none).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;
	private String externExceptionString = "";

	public HttpException(int exceptionCode, String detailMessage, String externExceptionString) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
		if (externExceptionString != null) {
			this.externExceptionString = externExceptionString;
		}
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	public String getExternExceptionString() {
		return externExceptionString;
	}
}
