package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for xUtils' HttpUtils (not served here), on Apache HttpClient. The request runs on its
 * own thread and the callback comes back on the main thread. The JVM's http.proxyHost and
 * http.proxyPort are honoured.
 */
public class HttpUtils {

	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
		httpClient.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
		configTimeout(15 * 1000);
	}

	public HttpUtils configTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
		return this;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		return this;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final HttpUriRequest request;
		if (method == HttpRequest.HttpMethod.GET) {
			request = new HttpGet(params.buildUrl(url));
		} else {
			HttpPost post = new HttpPost(params.buildUrl(url));
			post.setEntity(params.getEntity());
			request = post;
		}
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(request);
					int status = response.getStatusLine().getStatusCode();
					final String body = response.getEntity() == null ? ""
							: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
					if (status >= 300) {
						fail(callBack, new HttpException(status, response.getStatusLine().getReasonPhrase(), null));
						return;
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (IOException e) {
					fail(callBack, new HttpException(0, e.toString(), e));
				}
			}
		}).start();
	}

	private void fail(final RequestCallBack<String> callBack, final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
