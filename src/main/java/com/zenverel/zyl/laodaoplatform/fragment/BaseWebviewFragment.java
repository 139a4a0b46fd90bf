/*
 * Base class for the main screen's tab pages, where each subclass only supplies an address.
 * onCreateView inflates a WebView, turns on JavaScript, file access and image loading, and loads
 * that address. Links that URLConstants.isAppPage accepts stay inside this WebView, and any other
 * link goes to an outside viewer through ACTION_VIEW. JavaScript alerts are turned into toasts,
 * and a WebAppInterface is exposed to page scripts under the name js_zenverel.
 */
package com.zenverel.zyl.laodaoplatform.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.URLConstants;
import com.zenverel.zyl.laodaoplatform.utils.WebAppInterface;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

/**
 * 主界面各Tab的网页基类
 */
public abstract class BaseWebviewFragment extends Fragment {

	private static final String TAG = "BaseWebviewFragment";

	/** 本Tab显示的网页地址 */
	protected abstract String getUrl();

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_webview, container, false);
		WebView webview = (WebView) view.findViewById(R.id.base_webview);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setDefaultTextEncodingName("UTF-8");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// isAppPage gets both the clicked link and this tab's own address. Because the
				// method returns true in every case, the WebView never follows a link by itself;
				// the accepted case is reloaded here explicitly.
				if (URLConstants.isAppPage(url, getUrl())) {
					view.loadUrl(url);
				} else {
					// 其他网站不进带js接口的webview，交给手机的浏览器
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				ZLog.i(TAG, "--onJsAlert--message" + message);
				LoginUtil.showToast(getActivity(), message);
				// Cancelling the JsResult answers the page's alert() call. Returning true stops
				// the WebView's own alert dialog, so the message appears only as a toast.
				result.cancel();
				return true;
			}
		});
		// Page scripts reach this bridge object as js_zenverel, and the tests look it up by that
		// same name.
		webview.addJavascriptInterface(new WebAppInterface(getActivity(), getActivity()), "js_zenverel");
		// The page is loaded once, when the fragment's view is created, and not again when the tab
		// is only shown.
		webview.loadUrl(getUrl());
		return view;
	}
}
