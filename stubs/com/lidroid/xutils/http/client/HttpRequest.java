package com.lidroid.xutils.http.client;

/** Stand-in for xUtils (not served here): the request methods. */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
