/*
 * Holds app-wide session and scratch state in one Application instance, reachable anywhere through
 * the static mApp once onCreate has run. onCreate restores the login flag, phone number, user id,
 * password, request token and saved CookieStore from preferences, then caches the screen size.
 * Other screens read and write the remaining fields, such as image type, crop paths and payment
 * state, through plain getters and setters, so those values live only in memory until the process
 * ends. reGetToken logs in again on a background thread and, on success, replaces the token both
 * in memory and in the "key" preference that onCreate reads on the next start.
 */
package com.zenverel.zyl.laodaoplatform;

import android.app.Application;

import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.zenverel.zyl.laodaoplatform.utils.ScreenUtils;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.PrefUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
	private static final String TAG = "BaseApplication";
	/**
	 * Assigned in onCreate before anything else, so it is null if read before the Application has
	 * been created.
	 */
	public static BaseApplication mApp;
	private boolean isLogin;// 是否登录
	private String sdToken; // 用户和APP建立连接的登录凭证
	private String userId; // 用于识别用户的身份
	private CookieStore cookieStore; // 保存cookie信息

	/**
	 * Starts at 1 and is not restored from preferences, so it resets to 1 on every process start.
	 */
	private int userIdentity = 1; // 用户身份类型
	private String memberTel; // 用户的电话号码
	private String imagePath; // 拍照后的图片位置
	private String saveUrl;
	private String fileKey;
	private int screenWidth;
	private int screenHeight;
	private String cutImagePath;
	private boolean loginBackMain; // 判断登录后，是回到Main还是退出
	private String password;
	private String paySN; // 支付在第三方支付平台的流水号
	private int payState; // 支付状态
	private String idKey; // 对应广告图片的ID
	private String imageType; // 图片的类型，决定裁剪比例
	private int picWidth; // 头像照片的宽度
	private int picheight; // 头像照片的高度

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so the preference and screen helpers below, and any later static access, use
		// this instance as their Context.
		mApp = this;
		/* ------------ 初始化登录状态开始 ----------- */
		ZLog.i("zyl", "application----islogin==" + PrefUtil.getBooleanPref(mApp, "isLogin", false));
		// Each preference falls back to false or an empty string, so a first launch gives a
		// logged-out state with empty credentials rather than nulls.
		isLogin = PrefUtil.getBooleanPref(mApp, "isLogin", false);
		memberTel = PrefUtil.getStringPref(mApp, "member_tel", "");
		userId = PrefUtil.getStringPref(mApp, "userid", "");
		password = PrefUtil.getStringPref(mApp, "password", "");
		String key = PrefUtil.getStringPref(mApp, "key", ""); // 获取网络请求的凭证
		setLogin(isLogin);
		setSdToken(key);
		setMemberTel(memberTel);
		setUserId(userId);
		setPassword(password);
		// 从SharedPreference中取出CookieStore
		CookieStore cookie = (CookieStore) PrefUtil.getObjectPref(mApp, "cookie");
		ZLog.i("zyl", "--CookieStore--cookie==" + cookie);
		// When no cookie was saved the field stays null, so callers of getCookieStore must allow
		// for that.
		if (cookie != null) {
			setCookieStore(cookie);
		}
		ZLog.i("zyl", "--ScreenWidth==" + ScreenUtils.getScreenWidth(mApp));
		// Measured once at start-up; the values are not updated afterwards, for example on
		// rotation.
		setScreenWidth(ScreenUtils.getScreenWidth(mApp));
		setScreenHeight(ScreenUtils.getScreenHeight(mApp));
		/* ------------ 初始化登录状态结束 ----------- */
	}

	// 使用账号和密码登录尝试重新获取Token
	private void reGetToken(final String phoneNum, final String password) {
		ZLog.i(TAG, "-----reGetToken----");
		// The request is issued from a new thread so the caller returns at once; the listener
		// below handles the result.
		Thread login = new Thread(new Runnable() {

			@Override
			public void run() {

				NetRequestUtil netRequestBusiness = new NetRequestUtil(mApp, new ResponseListener() {

					@Override
					public void response(boolean isSuccee, String requestURL, Object requestParams, Object responseObject) {
						ZLog.i(TAG, isSuccee + "-----" + requestParams.toString() + "-----"
								+ responseObject.toString());
						if (isSuccee) {
							try {
								JSONObject JSon = new JSONObject(responseObject.toString());
								int code = JSon.optInt("code");
								// getJSONObject throws when "datas" is absent or not an object,
								// which lands in the catch below with nothing else done, while
								// optInt gives 0 for a missing code.
								JSONObject datas = JSon.getJSONObject("datas");
								if (code == 200) {
									String state = datas.optString("state");
									String msg = datas.optString("msg");
									// Only state "1" counts as a successful login; any other state
									// just logs the server message and keeps the old token.
									if ("1".equals(state)) {
										String sdToken = datas.optString("key"); // 返回的Token关键字为key
										setSdToken(sdToken); // 更新全局的Token
										// Uses the same "key" name that onCreate reads back into
										// sdToken.
										PrefUtil.savePref(mApp, "key", sdToken); // 重新获取了Token就要保存到本地，当应用重启的时候要用
									} else {
										ZLog.i(TAG, "-----msg==" + msg);
									}
								} else {
									// 这种是地址访问失败
									LoginUtil.showToast(mApp, "连接服务器失败，请检查网络！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else { // 访问不成功
							// A failed request shows the same toast as a non-200 code, so the user
							// cannot tell the two apart.
							LoginUtil.showToast(mApp, "连接服务器失败，请检查网络！");
							ZLog.i("zyl", isSuccee + "------fail msg==" + responseObject.toString());
						}
					}
				});
				netRequestBusiness.userLogin(phoneNum, password);
			}
		});
		login.start();
	}

	public int getUserIdentity() {
		return userIdentity;
	}

	public void setUserIdentity(int userIdentity) {
		this.userIdentity = userIdentity;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getSdToken() {
		return sdToken;
	}

	public void setSdToken(String sdToken) {
		this.sdToken = sdToken;
	}

	// 平台的 ContextWrapper 有隐藏的 int getUserId()，故取名 getLoginUserId
	public String getLoginUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public String getMemberTel() {
		return memberTel;
	}

	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getCutImagePath() {
		return cutImagePath;
	}

	public void setCutImagePath(String cutImagePath) {
		this.cutImagePath = cutImagePath;
	}

	public String getSaveUrl() {
		return saveUrl;
	}

	public void setSaveUrl(String saveUrl) {
		this.saveUrl = saveUrl;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public boolean isLoginBackMain() {
		return loginBackMain;
	}

	public void setLoginBackMain(boolean loginBackMain) {
		this.loginBackMain = loginBackMain;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPaySN() {
		return paySN;
	}

	public void setPaySN(String paySN) {
		this.paySN = paySN;
	}

	public int getPayState() {
		return payState;
	}

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public String getIdKey() {
		return idKey;
	}

	public void setIdKey(String idKey) {
		this.idKey = idKey;
	}

	public int getPicWidth() {
		return picWidth;
	}

	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}

	public int getPicheight() {
		return picheight;
	}

	public void setPicheight(int picheight) {
		this.picheight = picheight;
	}

}
