/*
 * Shopping cart tab: the shared web-view tab page showing URL_SHIPPING.
 */
package com.zenverel.zyl.laodaoplatform.fragment;

import com.zenverel.zyl.laodaoplatform.utils.URLConstants;

/**
 * 购物车
 */
public class ShoppingCartFragment extends BaseWebviewFragment {

	@Override
	protected String getUrl() {
		return URLConstants.URL_SHIPPING;
	}
}
