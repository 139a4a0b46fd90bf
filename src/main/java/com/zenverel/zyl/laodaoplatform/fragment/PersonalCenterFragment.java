/*
 * Personal center tab: the shared web-view tab page showing URL_CENTERSELLER.
 */
package com.zenverel.zyl.laodaoplatform.fragment;

import com.zenverel.zyl.laodaoplatform.utils.URLConstants;

/**
 * 个人中心
 */
public class PersonalCenterFragment extends BaseWebviewFragment {

	@Override
	protected String getUrl() {
		return URLConstants.URL_CENTERSELLER;
	}
}
