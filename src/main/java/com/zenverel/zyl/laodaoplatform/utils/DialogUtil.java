/*
 * Builds ProgressDialogs that a touch outside will not dismiss. They are returned unshown, so the
 * caller must show and dismiss them.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框
 */
public class DialogUtil {

	public static Dialog createLoadingDialog(Context context) {
		return createLoadingDialog(context, "加载中...");
	}

	/**
	 * The overload without a message uses 加载中....
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
