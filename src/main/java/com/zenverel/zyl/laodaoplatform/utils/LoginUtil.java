/*
 * Gates actions behind login and checks form input. isLogin reads the login state from the
 * application object; when the user is not logged in, it starts LoginActivity for a result with
 * the caller's request code and returns false, so the caller must handle that code in
 * onActivityResult. The validators match whole strings against regexes and reject null or empty
 * input first.
 */
package com.zenverel.zyl.laodaoplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.activity.LoginActivity;

public class LoginUtil {
	public static final int REQUEST_CODE_LOGIN = 1000;
	public static final int RESULT_CODE_LOGIN_SECCUSS = 1001;
	public static final int RESULT_CODE_LOGIN_FAIL = 1002;


	public static final int REQUEST_CODE_REGISTER = 2000;
	public static final int RESULT_CODE_REGISTER_SECCUSS = 2001;
	public static final int RESULT_CODE_REGISTER_FAIL = 2002;


	public static final int REQUEST_CODE_FINDPW = 3000;
	public static final int RESULT_CODE_FINDPW_SECCUSS = 3001;
	public static final int RESULT_CODE_FINDPW_FAIL = 3002;


	public static final int REQUEST_CODE_RESETPW = 4000;
	public static final int RESULT_CODE_RESETPW_SECCUSS = 4001;
	public static final int RESULT_CODE_RESETPW_FAIL = 4002;

	private static final String TAG = "LoginUtil";

	public static boolean isLogin(Activity act,int code) {
		// The cast fails with ClassCastException unless the application object is a
		// BaseApplication.
		BaseApplication app = (BaseApplication) act.getApplicationContext();
		ZLog.i(TAG, "--islogin--" + app.isLogin());
		if (!app.isLogin()) {
			// The login outcome arrives later through onActivityResult, so the caller should stop
			// its current action when false is returned.
			jumpLogin(act,code);
			return false;
		} else {
			return true;
		}

	}

	private static void jumpLogin(Activity act,int code) {
		ZLog.i(TAG, "--jumplogin--");
		Intent intent = new Intent(act, LoginActivity.class);
		act.startActivityForResult(intent, code);
	}

	/**
	 * 判断手机号码是否合理
	 *
	 * @param mobiles
	 */
	public static boolean isMobileNum(String mobiles) {

		// This requires exactly 11 digits, starting with 1 and then 3, 5 or 8. For example,
		// "13812345678" passes, while "17012345678" fails on its second digit.
		String telRegex = "[1][358]\\d{9}";

		if (TextUtils.isEmpty(mobiles))
			return false;

		else
			return mobiles.matches(telRegex);
	}

	/***
	 * 验证密码格式（仅数字或字母）
	 *
	 * @param pwString
	 */
	public static boolean isNUmOrLetter(String pwString) {
		// Although "*" allows an empty string, empty input is already rejected above, and no
		// length limit is applied.
		String pwRegex = "[0-9a-zA-Z]*";

		if (TextUtils.isEmpty(pwString))
			return false;
		else

			return pwString.matches(pwRegex);
	}

	public static boolean isCode(String codeString) {
		// String.matches already requires a full match, so the anchors change nothing; any number
		// of digits is accepted.
		String pwRegex = "^[0-9]*$";

		if (TextUtils.isEmpty(codeString))
			return false;
		else

			return codeString.matches(pwRegex);
	}


	/***
	 * 提示信息居中显示
	 *
	 */

	public static void showToast(Context ctx,String msg) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
		// Centres the toast with zero x and y offsets instead of using the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
