package com.lidroid.xutils.http;

/** Stand-in for xUtils (not served here): a successful answer. */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
