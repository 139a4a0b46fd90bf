/*
 * Message tab: the shared web-view tab page with URL_SERVICE as its address.
 */
package com.zenverel.zyl.laodaoplatform.fragment;

import com.zenverel.zyl.laodaoplatform.utils.URLConstants;

/**
 * 消息
 */
public class ServiceWindowFragment extends BaseWebviewFragment {

	@Override
	protected String getUrl() {
		return URLConstants.URL_SERVICE;
	}
}
