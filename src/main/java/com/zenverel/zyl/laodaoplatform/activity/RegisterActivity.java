/*
 * Runs the phone-number sign-up screen: the user enters an 11-digit number, asks for an SMS code,
 * then types a password and the code and submits. Text watchers switch the get-code and register
 * buttons between enabled (red) and disabled (grey) as the input changes. onClick checks the
 * fields in a fixed order before calling NetRequestUtil, and replies come back in mListener, which
 * tells them apart by the "act" entry of the request parameters. A successful code send starts a
 * Timer that posts one message per second to mHandler until the count reaches zero. A successful
 * "login" reply stores the session and finishes with a result code.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.PrefUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "RegisterActivity";
	private Context mContext;
	private LinearLayout mBack;
	
	private EditText mPhone;
	private EditText mPassword;
	private EditText mCode;
	
	private Button mGetCode;
	private Button mRegister;
	private Timer mTimer;
	/**
	 * Seconds left before a new code may be requested; it is reset to 60 on each successful send,
	 * and the timer task posts the current value and then decrements it, so the messages run 60,
	 * 59, … 0.
	 */
	private int countdown = 60 ;
	/**
	 * True while a sent code's countdown is running; the phone watcher keeps the get-code button
	 * disabled while it is set, and the handler clears it when the count hits 0.
	 */
	private boolean isSendSuccess = false;
	private NetRequestUtil mRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		mContext = this;
		
		mBack = (LinearLayout)findViewById(R.id.title_back );
		mPhone = (EditText) findViewById(R.id.et_phone);
		mPassword = (EditText) findViewById(R.id.et_password);
		mCode = (EditText) findViewById(R.id.et_getcode);
		mGetCode = (Button) findViewById(R.id.bt_getcode);
		mRegister = (Button) findViewById(R.id.bt_Register);
		
		
		mBack.setOnClickListener(this );
		mGetCode.setOnClickListener(this );
		mRegister.setOnClickListener(this);
		// mListener is a field initializer, so it already holds its listener when onCreate runs
		// and can be handed over here.
		mRequest = new NetRequestUtil(mContext, mListener);
		
		init();
		
	}
	
	
	private void init() {
		mPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				// The button is enabled only at exactly 11 characters and only when no countdown
				// is running, e.g. 10 or 12 digits leave it grey; any timer left over from an
				// earlier send is cancelled here.
				if (edit.length() == 11 && !isSendSuccess ) {
					mGetCode.setEnabled(true);
					mGetCode.setBackgroundResource(R.drawable.bg_red);
					if (mTimer != null ) {
						mTimer.cancel();
						mTimer = null;
					}
				}else {
					mGetCode.setEnabled(false);
					mGetCode.setBackgroundResource(R.drawable.bg_gray);
				}
				
			}
		});
		mPassword.addTextChangedListener(new TextWatcher() {
			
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
		mCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				
				// Any non-empty code enables registering; the length and format checks happen only
				// on click.
				if (edit.length() > 0 ) {
					mRegister.setEnabled(true);
					mRegister.setBackgroundResource(R.drawable.btn_bg_red);
				}else {
					mRegister.setEnabled(false);
					mRegister.setBackgroundResource(R.drawable.btn_bg_gray);
				}
				
				
			}
		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.bt_getcode:
			// Every check failure shows a toast and stops; a request is sent only once the number
			// passes LoginUtil.isMobileNum.
			if (TextUtils.isEmpty(mPhone.getText())) {
				ZLog.i("zyl", "--22222222222--");
				LoginUtil.showToast(mContext, "手机号不能为空！");
				
			}else if(mPhone.getText().length() == 0){
				ZLog.i("zyl", "--33333333333--");
				LoginUtil.showToast(mContext, "手机号不能为空！");
			}else if (!LoginUtil.isMobileNum(mPhone.getText().toString()) ) {
				ZLog.i("zyl", "--4444444444--");
				LoginUtil.showToast(mContext, "请输入正确的手机号！");
			}else {
				
					// Disabled before the request so it cannot be tapped twice while waiting;
					// failure paths in mListener re-enable it unless a countdown is running.
					mGetCode.setEnabled(false);
					mRequest.getVerificationCode(mPhone.getText().toString(), "N");
				
			}
			break;
		case R.id.bt_Register:
			ZLog.i("zyl", "--111111111--");
			if (TextUtils.isEmpty(mPhone.getText())) {
				ZLog.i("zyl", "--22222222222--");
				LoginUtil.showToast(mContext, "手机号不能为空！");
				
			}else if(mPhone.getText().length() == 0){
				ZLog.i("zyl", "--33333333333--");
				LoginUtil.showToast(mContext, "手机号不能为空！");
			}else if (!LoginUtil.isMobileNum(mPhone.getText().toString()) ) {
				ZLog.i("zyl", "--4444444444--");
				LoginUtil.showToast(mContext, "请输入正确的手机号！");
			}else {
				ZLog.i("zyl", "--555555555555--");
				// Password checks run only after the phone checks pass: the length must be 6 to 16
				// inclusive (5 is rejected, 16 accepted, 17 rejected), then
				// LoginUtil.isNUmOrLetter must accept it.
				if (TextUtils.isEmpty(mPassword.getText())) {
					ZLog.i("zyl", "--66666666666--");
					LoginUtil.showToast(mContext, "密码不能为空！");
					
				}else if(mPassword.getText().length() == 0){
					ZLog.i("zyl", "--77777777777--");
					LoginUtil.showToast(mContext, "密码不能为空！");
				}else if (mPassword.getText().length() < 6 ) {
					ZLog.i("zyl", "--888888888888888--");
					LoginUtil.showToast(mContext, "密码长度不低于6位！");
					
				}else if (mPassword.getText().length() > 16) {
					ZLog.i("zyl", "--9999999999999--");
					LoginUtil.showToast(mContext, "密码长度不高于16位！");
					
				}else if (!LoginUtil.isNUmOrLetter(mPassword.getText().toString()) ) {
					ZLog.i("zyl", "--000000000000000--");
					LoginUtil.showToast(mContext, "密码必须为数字或者字母！");
				}else {
					ZLog.i("zyl", "--00000000验证码0000000--mCode.getText()=="+mCode.getText()+"----");
					if (TextUtils.isEmpty(mCode.getText())) {
						LoginUtil.showToast(mContext, "验证码不能为空！");
					}else if(mCode.getText().length() == 0){
						LoginUtil.showToast(mContext, "验证码不能为空！");
					}else if (mCode.getText().length() != 6) {
						LoginUtil.showToast(mContext, "验证码输入错误！");
					}else if (!LoginUtil.isCode(mCode.getText().toString())) {
						LoginUtil.showToast(mContext, "验证码输入错误！");
					}else {
						ZLog.i("zyl", "--click--");
							mRequest.userRegister(mPhone.getText().toString(), mPassword.getText().toString(), mCode.getText().toString());
					}
				}
			}
			
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread; msg.what carries the seconds left, and the Timer thread never touches views
	 * itself.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Zero ends the countdown: the button is restored for a resend and the timer is
			// cancelled so no more messages arrive.
			if (msg.what == 0 ) {
				isSendSuccess =false;
				mGetCode.setEnabled(true);
				mGetCode.setBackgroundResource(R.drawable.bg_red);
				mGetCode.setText("重新发送");
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
			}else {
				mGetCode.setText(msg.what+"秒后重新发送");
			}
		};
	};
	// 网络请求回调
	ResponseListener mListener = new ResponseListener() {
		
		@Override
		public void response(boolean isSuccee, String requestURL,
				Object requestParams, Object responseObject) {
			// request params and response carry the password and session key, so they are not logged
			ZLog.i("zyl", isSuccee + "-----" + requestURL);
			if (isSuccee) {
				String state,msg,sdToken,memberTel,userId ;
				JSONObject JSon;
				try {
					// A reply without a "datas" object throws JSONException and lands in the catch
					// block, which shows the same connection toast as a non-200 code.
					JSon = new JSONObject(responseObject.toString());
					int code = JSon.optInt("code");
					JSONObject datas = JSon.getJSONObject("datas");
					if (code == 200) {
						// requestParams is cast to a list of maps and every key is scanned for
						// "act"; if several maps hold it, the last one wins, and if none does the
						// reply is dropped without any UI change.
						List<Map<String, Object>> list = (List<Map<String, Object>>) requestParams;
						String actType="";
						for (Map<String, Object> map : list) {
							for(String key : map.keySet()) 
							{ 
							     System.out.println(key); 
							     if ("act".equals(key)) {
							    	 actType = (String)map.get(key);
							     }
							}
						} 
						if (TextUtils.isEmpty(actType)) {
							ZLog.i("zyl", "---注册页面中返回的请求参数中的 “op”为空--");
							return;
						}
						
						if ("telcode".equals(actType)) {
							state = datas.optString("state");
							msg = datas.optString("msg");
							// A state of "1" means the server sent the code; any other value shows
							// the server's msg and re-enables the button.
							if ("1".equals(state)) {
								LoginUtil.showToast(mContext, "手机验证码已发送到您的手机，请注意查收！");
								isSendSuccess = true;
								countdown = 60;
								mGetCode.setEnabled(false);
								mGetCode.setBackgroundResource(R.drawable.bg_gray);
								// Delay 0 and period 1000 ms: the message with 60 goes out at once
								// and the one with 0 about 60 seconds later.
								mTimer = new Timer();
								mTimer.schedule(new TimerTask() {
									
									@Override
									public void run() {
										mHandler.sendEmptyMessage(countdown);
										--countdown;
									}
								}, 0, 1000);
							}else {
								LoginUtil.showToast(mContext, msg);
								isSendSuccess =false;
								mGetCode.setEnabled(true);
								mGetCode.setBackgroundResource(R.drawable.bg_red);
								mGetCode.setText("重新发送");
							}
						}else if ("login".equals(actType)) {
							
							state = datas.optString("state");
							msg = datas.optString("msg");
							if ("1".equals(state)) {
								LoginUtil.showToast(mContext, msg);
								// The session key, phone and user id are kept both in
								// BaseApplication and in preferences, and the "password"
								// preference is overwritten with null.
								sdToken = datas.optString("key");
								memberTel = datas.optString("member_tel");
								userId = datas.optString("userid");
								BaseApplication app = (BaseApplication) mContext.getApplicationContext();
								app.setLogin(true);
								app.setMemberTel(memberTel) ;
								app.setSdToken(sdToken);
								app.setUserId(userId);
								
								PrefUtil.savePref(mContext, "isLogin", true);
								PrefUtil.savePref(mContext, "key", sdToken);
								PrefUtil.savePref(mContext, "member_tel", memberTel);
								PrefUtil.savePref(mContext, "userid", userId);
								// 偏好里不存明文密码
								PrefUtil.savePref(mContext, "password", null);
								// When the activity was started from the guide page, a
								// BackWebviewActivity is opened with the same flag and a page URL
								// before this screen finishes.
								boolean isGuideEnter = getIntent().getBooleanExtra(Constants.GUIDE_PAGE_ENTER, false);
								if (isGuideEnter) {
									ZLog.i(TAG, "--mListener--test--"+isGuideEnter);
									Intent intent2 = new Intent(mContext, BackWebviewActivity.class);
									intent2.putExtra(Constants.GUIDE_PAGE_ENTER, true);
									intent2.putExtra("web_url", "http://shop.example/wap/createShop_first.html");
									startActivity(intent2);
								}
								// The result code tells the activity that started this one that
								// registration succeeded.
								setResult(LoginUtil.RESULT_CODE_REGISTER_SECCUSS);
								finish();
							}else {
								LoginUtil.showToast(mContext, "注册失败，请正确输入验证码！");
								ZLog.i("zyl", "msg==" + msg);
							}
							
						}
					}else {
						LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
						// Re-enabled only when no countdown is running, so a failed register
						// request does not cut a running countdown short.
						mGetCode.setEnabled(!isSendSuccess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
					mGetCode.setEnabled(!isSendSuccess);
				}
			}else {
				LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
				mGetCode.setEnabled(!isSendSuccess);
				ZLog.i("zyl", isSuccee + "------" + "fail msg==" + responseObject.toString());
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling stops the task from posting countdown messages to a handler whose views
		// belong to a destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
			// 取消之后重新为null
			mTimer = null;
		}
	}


}
