/*
 * Lets the user sign in with a phone number and password. On a login click the inputs are checked
 * locally, then mRequest sends them, and the answer comes back asynchronously to mListener. On
 * success, mListener stores the session on the application object and in preferences. It then
 * either opens a web page and returns RUSULT_CODE_GUIDE (when isGuideEnter is set) or sets
 * Constants.MAIN_REFRESH, and it finishes. Registration and password recovery run as child
 * activities started for a result. Pressing back sets an application flag that
 * MainActivity.onStart reads.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.PrefUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	public static String TEST_IMAGE;

	private LinearLayout mBack;// 返回

	private EditText mPhone;// 手机号
	private EditText mPassword;// 密码

	private TextView mRegister;// 注册
	private TextView mFind;// 找回密码
	private Button mLogin; // 登录

	private NetRequestUtil mRequest;

	private Context mContext;

	//引导页进入标识
	private boolean isGuideEnter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mContext = this;

		ZLog.i(TAG,"--onCreate--test--");

		mBack = (LinearLayout) findViewById(R.id.title_back);

		mPhone = (EditText) findViewById(R.id.et_phone);
		mPassword = (EditText) findViewById(R.id.et_password);

		mRegister = (TextView) findViewById(R.id.tv_register);
		mFind = (TextView) findViewById(R.id.tv_find);
		mLogin = (Button) findViewById(R.id.tv_login);
		mBack.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mFind.setOnClickListener(this);
		mRegister.setOnClickListener(this);

		// Binding mListener here means every request made through mRequest on this screen, in
		// practice only userLogin, reports back through that single callback.
		mRequest = new NetRequestUtil(mContext, mListener);

		init();

		// Read once here, before any click can happen; both the register hand-off and the login
		// response test it to choose between the guide result and a main-page refresh.
		isGuideEnter=getIntent().getBooleanExtra(Constants.GUIDE_PAGE_ENTER, false);

	}

	private void init() {
		mPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.tv_register:
			Intent registerIntent = new Intent(mContext,
					RegisterActivity.class);
			registerIntent.putExtra(Constants.GUIDE_PAGE_ENTER, isGuideEnter);
			// Started for a result so that onActivityResult can close this screen once
			// registration succeeds.
			startActivityForResult(registerIntent, LoginUtil.REQUEST_CODE_REGISTER);
			break;
		case R.id.tv_login:
			ZLog.i("zyl", "--111111111--");
			// Checks run in order, and the first failure shows its toast and breaks out of the
			// switch, so no request is sent; e.g. a valid phone with password "abc12" (length 5)
			// stops at the six-character check.
			if (TextUtils.isEmpty(mPhone.getText())) {
				ZLog.i("zyl", "--22222222222--");
				LoginUtil.showToast(mContext, "手机号不能为空！");
				break;
			} else if (mPhone.getText().length() == 0) {
				ZLog.i("zyl", "--33333333333--");
				LoginUtil.showToast(mContext, "手机号不能为空！");
				break;
			} else if (!LoginUtil.isMobileNum(mPhone.getText().toString())) {
				ZLog.i("zyl", "--4444444444--");
				LoginUtil.showToast(mContext, "请输入正确的手机号！");
				break;
			}
			ZLog.i("zyl", "--555555555555--");
			if (TextUtils.isEmpty(mPassword.getText())) {
				ZLog.i("zyl", "--66666666666--");
				LoginUtil.showToast(mContext, "密码不能为空！");
				break;
			} else if (mPassword.getText().length() == 0) {
				ZLog.i("zyl", "--77777777777--");
				LoginUtil.showToast(mContext, "密码不能为空！");
				break;
			} else if (mPassword.getText().length() < 6) {
				ZLog.i("zyl", "--888888888888888--");
				LoginUtil.showToast(mContext, "密码长度不低于6位！");
				break;
			} else if (mPassword.getText().length() > 16) {
				ZLog.i("zyl", "--9999999999999--");
				LoginUtil.showToast(mContext, "密码长度不高于16位！");
				break;
			} else if (!LoginUtil.isNUmOrLetter(mPassword.getText().toString())) {
				ZLog.i("zyl", "--000000000000000--");
				LoginUtil.showToast(mContext, "必须为数字或者字母！");
				break;
			}
			// Reached only when every check passed; the outcome arrives later in mListener.
			ZLog.i("zyl", "--click--");
			// 登录
			mRequest.userLogin(mPhone.getText().toString(), mPassword.getText()
					.toString());

			break;
		case R.id.tv_find:
			Intent findIntent = new Intent(mContext,
					FindPasswordActivity.class);
			startActivityForResult(findIntent, LoginUtil.REQUEST_CODE_FINDPW);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any child returning
		// RESULT_CODE_REGISTER_SECCUSS ends this screen as if login succeeded.
		switch (resultCode) {
		case LoginUtil.RESULT_CODE_REGISTER_SECCUSS:
			setResult(LoginUtil.RESULT_CODE_LOGIN_SECCUSS);
			
			// A second setResult replaces the first, so on guide entry the caller receives
			// RUSULT_CODE_GUIDE rather than RESULT_CODE_LOGIN_SECCUSS.
			if (isGuideEnter) {
				setResult(Constants.RUSULT_CODE_GUIDE);
			}else {
				Constants.MAIN_REFRESH = true;
			}
			
			finish();
			break;
		}
	}

	/**
	 * A login counts as successful only with isSuccee, code 200 and datas.state "1"; every other
	 * path shows a toast and leaves the screen open for another try.
	 */
	ResponseListener mListener = new ResponseListener() {

		@Override
		public void response(boolean isSuccee, String requestURL,
				Object requestParams, Object responseObject) {
			ZLog.i("zyl", isSuccee + "-----"
					+ requestParams.toString() + "-----"
					+ responseObject.toString());

			if (isSuccee) {
				try {
					JSONObject JSon = new JSONObject(responseObject.toString());
					int code = JSon.optInt("code");
					// getJSONObject throws when "datas" is missing, even if code is not 200, which
					// lands in the catch with the network toast; optInt yields 0 for a missing
					// code, which goes to the else branch.
					JSONObject datas = JSon.getJSONObject("datas");

					if (code == 200) {
						String state = datas.optString("state");
						String msg = datas.optString("msg");
						if ("1".equals(state)) {
							String sdToken = datas.optString("key");
							String memberTel = datas.optString("member_tel");
							String userId = datas.optString("userid");

							// Session values go to the application object for immediate use, and
							// also to preferences through PrefUtil below.
							BaseApplication application = (BaseApplication) mContext
									.getApplicationContext();
							application.setLogin(true);
							application.setMemberTel(memberTel);
							application.setSdToken(sdToken);
							application.setUserId(userId);
							application.setPassword(mPassword.getText()
									.toString());

							/**
							 * 偏好存储值
							 */
							PrefUtil.savePref(mContext, "isLogin", true);
							PrefUtil.savePref(mContext, "key", sdToken);
							PrefUtil.savePref(mContext, "member_tel",
									memberTel);
							// 密码只留在内存中，偏好里不存明文（清掉旧版本存下的）
							PrefUtil.savePref(mContext, "password", null);
							PrefUtil.savePref(mContext, "userid", userId);

							//从引导页进入时打开开店页面
							if (isGuideEnter) {
								
								ZLog.i(TAG,"--mListener--test--"+isGuideEnter);
								
								// The web page is started before finish, so the guide flow
								// continues there while the caller gets RUSULT_CODE_GUIDE.
								Intent loginIntent = new Intent(mContext,BackWebviewActivity.class);
								loginIntent.putExtra(Constants.GUIDE_PAGE_ENTER, true);
								loginIntent.putExtra("web_url", "http://shop.platform.example/wap/createShop_first.html");
								startActivity(loginIntent);
								
								setResult(Constants.RUSULT_CODE_GUIDE);
							}else {
								Constants.MAIN_REFRESH = true;
							}
							
							finish();
						} else {
							LoginUtil.showToast(mContext, msg);
							ZLog.i(TAG, "-----msg==" + msg);
						}
					} else {
						LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
					}

				} catch (JSONException e) {

					e.printStackTrace();
					LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
				}
			} else {
				LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
				ZLog.i("zyl", isSuccee + "------fail msg=="
						+ responseObject.toString());
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZLog.i(TAG,"---login back--");
		
		// The title back button also ends up here; MainActivity.onStart reads this flag, switches
		// to the first tab and clears it.
		BaseApplication.mApp.setLoginBackMain(true);
		finish();
	}
}
