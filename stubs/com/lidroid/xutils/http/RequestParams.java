package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stand-in for xUtils (not served here): query and body fields of a request. Body fields go as a
 * UTF-8 form, or as multipart when a field is a File.
 */
public class RequestParams {

	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** The URL with the query fields appended. */
	public String buildUrl(String url) {
		if (queryParams.isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(queryParams, StandardCharsets.UTF_8);
	}

	/** The body fields as an entity. */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
		for (NameValuePair pair : bodyParams) {
			builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}
}
