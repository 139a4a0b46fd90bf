/*
 * Runs the set-new-password screen: the user types a new password twice and taps reset. onClick
 * applies the same rules to both fields (6 to 16 characters, digits or letters only), then
 * requires them to match. It sends them to NetRequestUtil together with the phone number and
 * verification code passed in the starting Intent as "phoneNum" and "code". The reply comes back
 * in mListener, which finishes with a result code when the server reports state "1" and otherwise
 * shows a toast.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "ResetPasswordActivity";
	private Context mContext;
	private LinearLayout mBack;
	
	private EditText mNewPw;
	private EditText mAgainPw;
	
	private Button mResetPw;
	private NetRequestUtil mRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		
		mContext = this;
		mBack = (LinearLayout)findViewById(R.id.title_back );
		
		mNewPw = (EditText)findViewById(R.id.et_inputpassword);
		mAgainPw = (EditText)findViewById(R.id.et_input2password);
		mResetPw = (Button)findViewById(R.id.bt_reset);
		
		mBack.setOnClickListener(this);
		mResetPw.setOnClickListener(this);
		
		// mListener is a field initializer, so it is already set when it is passed to
		// NetRequestUtil here.
		mRequest = new NetRequestUtil(mContext, mListener);
		init();
	}
	
	private void init() {
		mNewPw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				
			}
		});
		mAgainPw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.bt_reset:
			ZLog.i("zyl", "--555555555555--");
			if (TextUtils.isEmpty(mNewPw.getText())) {
				ZLog.i("zyl", "--66666666666--");
				LoginUtil.showToast(mContext, "密码不能为空！");
				
			}else if(mNewPw.getText().length() == 0){
				ZLog.i("zyl", "--77777777777--");
				LoginUtil.showToast(mContext, "密码不能为空！");
			}else if (mNewPw.getText().length() < 6 ) {
				ZLog.i("zyl", "--888888888888888--");
				LoginUtil.showToast(mContext, "密码长度不低于6位！");
				
			}else if (mNewPw.getText().length() > 16) {
				ZLog.i("zyl", "--9999999999999--");
				LoginUtil.showToast(mContext, "密码长度不高于16位！");
				
			}else if (!LoginUtil.isNUmOrLetter(mNewPw.getText().toString()) ) {
				ZLog.i("zyl", "--000000000000000--");
				LoginUtil.showToast(mContext, "必须为数字或者字母！");
			}else {
				ZLog.i("zyl", "--555555555555--");
				if (TextUtils.isEmpty(mAgainPw.getText())) {
					ZLog.i("zyl", "--66666666666--");
					LoginUtil.showToast(mContext, "密码不能为空！");
					
				}else if(mAgainPw.getText().length() == 0){
					ZLog.i("zyl", "--77777777777--");
					LoginUtil.showToast(mContext, "密码不能为空！");
				}else if (mAgainPw.getText().length() < 6 ) {
					ZLog.i("zyl", "--888888888888888--");
					LoginUtil.showToast(mContext, "密码长度不低于6位！");
					
				}else if (mAgainPw.getText().length() > 16) {
					ZLog.i("zyl", "--9999999999999--");
					LoginUtil.showToast(mContext, "密码长度不高于16位！");
					
				}else if (!LoginUtil.isNUmOrLetter(mAgainPw.getText().toString()) ) {
					ZLog.i("zyl", "--000000000000000--");
					LoginUtil.showToast(mContext, "必须为数字或者字母！");
				}else {
					// The comparison is an exact, case-sensitive string match, so "abc123" and
					// "ABC123" are reported as different.
					if (mAgainPw.getText().toString().equals(mNewPw.getText().toString()) ) {
						// The phone number and code come from the Intent extras set by the
						// starting activity; if an extra is missing, getStringExtra yields null
						// and that null is passed on.
						mRequest.resetPassWord(getIntent().getStringExtra("phoneNum"), mNewPw.getText().toString(),mAgainPw.getText().toString(),getIntent().getStringExtra("code"));
					}else {
						LoginUtil.showToast(mContext, "两次密码输入不一致，请重新输入！");
					}
				}
			}
			break;
		default:
			break;
		}
	}
	// 网络请求回调
	ResponseListener mListener = new ResponseListener() {
		
		@Override
		public void response(boolean isSuccee, String requestURL,
				Object requestParams, Object responseObject) {
			// request params carry the new password, so they are not logged
			ZLog.i("zyl", isSuccee + "-----" + requestURL);
			if (isSuccee) {
				String state,msg ;
				JSONObject JSon;
				try {
					JSon = new JSONObject(responseObject.toString());
					int code = JSon.optInt("code");
					// A reply without a "datas" object throws JSONException and reaches the catch
					// block, which shows the same connection toast as a non-200 code.
					JSONObject datas = JSon.getJSONObject("datas");
					if (code == 200) {
						state = datas.optString("state");
						msg = datas.optString("msg");
						// State "1" means the password was changed; any other value shows the
						// server's own msg and keeps the screen open for another try.
						if ("1".equals(state)) {
							LoginUtil.showToast(mContext, "修改密码成功！");
							ZLog.i("zyl", "---验证码获取成功， msg==" + msg);
							// The result code tells the starting activity that the reset succeeded
							// before this screen closes.
							setResult(LoginUtil.RESULT_CODE_RESETPW_SECCUSS);
							finish();
						}else {
							LoginUtil.showToast(mContext, msg);
							ZLog.i("zyl", "---验证码获取成功， msg==" + msg);
						}
					}else {
						LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
				}
			}else {
				// The request itself failed; a toast is shown and the entered passwords are left
				// in place for a retry.
				LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
				ZLog.i("zyl", isSuccee + "------" + "fail msg==" + responseObject.toString());
			}
		}
	};

}
