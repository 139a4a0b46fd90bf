/*
 * Home tab: the shared web-view tab page with URL_INDEX as its address.
 */
package com.zenverel.zyl.laodaoplatform.fragment;

import com.zenverel.zyl.laodaoplatform.utils.URLConstants;

/**
 * 微农商
 */
public class HomePageFragment extends BaseWebviewFragment {

	@Override
	protected String getUrl() {
		return URLConstants.URL_INDEX;
	}
}
