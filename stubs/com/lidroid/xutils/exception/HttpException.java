package com.lidroid.xutils.exception;

/** Stand-in for xUtils (not served here): a failed request; the code is the HTTP status, 0 when no answer came. */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg, Throwable cause) {
		super(msg, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
