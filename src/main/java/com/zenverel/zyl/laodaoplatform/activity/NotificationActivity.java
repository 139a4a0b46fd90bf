/*
 * Opens the notice page by writing URL_NOTICE into its own launch intent under web_url before the
 * base activity runs. putExtra replaces any web_url the caller sent, so this screen always shows
 * the notice address.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.os.Bundle;

import com.zenverel.zyl.laodaoplatform.utils.URLConstants;

/**
 * 消息通知页面
 */
public class NotificationActivity extends BaseWebviewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseWebviewActivity 在 onCreate 和 onResume 中读取 web_url
		getIntent().putExtra("web_url", URLConstants.URL_NOTICE);
		super.onCreate(savedInstanceState);
	}
}
