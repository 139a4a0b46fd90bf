/*
 * Writes each call under the one fixed tag "zenverel", prefixing the caller's tag with "==>". A
 * call is dropped unless Log.isLoggable reports that level enabled for the fixed tag.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.util.Log;

/**
 * 日志工具类。<br>
 */
public class ZLog {

	private static final String TAG = "zenverel";

	public static void w(String tag,String txt){
		if(Log.isLoggable(TAG,Log.WARN))
			Log.w(TAG,tag+"==>"+txt);
	}
	public static void d(String tag,String txt){
		if(Log.isLoggable(TAG,Log.DEBUG))
			Log.d(TAG,tag+"==>"+txt);
	}
	public static void i(String tag,String txt){
		if(Log.isLoggable(TAG,Log.INFO))
			Log.i(TAG,tag+"==>"+txt);
	}
	public static void e(String tag,String txt){
		if(Log.isLoggable(TAG,Log.ERROR))
			Log.e(TAG,tag+"==>"+txt);
	}

}
