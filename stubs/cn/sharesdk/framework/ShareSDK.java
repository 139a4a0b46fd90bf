package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK: not served here; sharing goes to the phone's own share sheet, which needs no setup. */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
