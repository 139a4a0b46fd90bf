package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

/** Stand-in for Tencent push (XG): not served here, and no push server can be reached; it only logs the registration. */
public class XGPushManager {

	public static void registerPush(Context context) {
		Log.i("XGPush", "registerPush " + context.getPackageName());
	}
}
