package com.tencent.stat;

import android.content.Context;
import android.util.Log;

/** Stand-in for Tencent analytics (MTA): not served here; it only logs the page's resume and pause. */
public class StatService {

	public static void onResume(Context context) {
		Log.i("StatService", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("StatService", "onPause " + context.getClass().getSimpleName());
	}
}
