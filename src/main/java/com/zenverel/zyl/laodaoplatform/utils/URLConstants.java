/*
 * Lists the server base addresses for several environments and builds the page and API URLs from
 * the production base. It also offers a host check that decides whether a web address belongs to
 * the app.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.net.Uri;

/**
 * URL 管理
 */
public class URLConstants {

	/***
	 * APP基础服务请求地址，此为正式环境
	 */
	public static final String URL = "http://shop.example";

	/***
	 * APP基础服务请求地址，此为开发环境
	 */
	public static final String URL_CURRENT = "http://dev01.example";

	/***
	 * APP基础服务请求地址，此为测试环境
	 */
	public static final String URL_TEST = "http://192.168.0.127:8080";

	/***
	 * APP基础服务请求地址，此为工单系统环境
	 */
	public static final String URL_RELEASE = "http://shop.example";

	/**
	 * APP消息
	 */
	public static final String URL_NOTICE = URL + "/wap/android/systemNotice.html";

	/**
	 * APP中心卖家
	 */
	public static final String URL_CENTERSELLER = URL + "/wap/android/individualCenter_seller.html";

	/**
	 * APP首页
	 */
	public static final String URL_INDEX = URL + "/wap/android/index.html";

	/**
	 * APP购物车
	 */
	public static final String URL_SHIPPING = URL + "/wap/android/shoppingCart.html";

	/**
	 * APP我的关注
	 */
	public static final String URL_MYATTENTION = URL + "/wap/android/myAttention.html";

	/**
	 * APP客户服务
	 */
	public static final String URL_SERVICE = URL + "/wap/android/serviceWindow.html";

	/***
	 * APP公共接口地址
	 */
	public static final String URL_MOBILE = URL +"/mobile/index.php";

	/**
	 * 是否本应用的网页：与APP服务地址或打开的页面同一主机
	 */
	public static boolean isAppPage(String url, String openedUrl) {
		// getHost returns null for relative or host-less addresses, and such addresses are treated
		// as external.
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals(Uri.parse(URL).getHost()) || host.equals(Uri.parse(openedUrl).getHost()));
	}
}
