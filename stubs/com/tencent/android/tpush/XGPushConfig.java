package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

/** Stand-in for Tencent push (XG) settings: not served here; it only logs the call. */
public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
		Log.i("XGPush", "enableDebug " + debug);
	}
}
