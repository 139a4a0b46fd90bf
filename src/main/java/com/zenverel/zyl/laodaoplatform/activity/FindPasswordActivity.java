/*
 * Drives the forgot-password screen. The get-code button is enabled once the phone field holds 11
 * characters, and pressing it sends a code request through NetRequestUtil. Every server reply
 * arrives in mListener, which reads the "op" entry of the request parameters to tell a code send
 * ("getcode") from a code check ("chkscode"). A successful send starts a Timer that posts a
 * per-second countdown to mHandler, which relabels the button and re-enables it at zero. The phone
 * watcher, the listener and the handler all read isSendSuccess, which keeps the button off while a
 * countdown runs. A successful check opens ResetPasswordActivity, and this screen closes when that
 * one reports success.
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

import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页面
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FindPasswordActivity";
    private Context mContext;

    private LinearLayout mBack;
    private EditText mPhone, mCode;
    private Button mGetCode, mFindPw;
    private NetRequestUtil mRequest;

    private Timer mTimer;//倒计时
    /**
     * Seconds left in the countdown. The timer task posts the current value to mHandler as the
     * message code and then decrements it, so the handler sees 60, 59, ... 0. It is reset to 60 on
     * each successful send.
     */
    int countdown = 60;//倒计时时间为60秒
    /**
     * True from a successful code send until the countdown reaches 0 or a send fails. While it is
     * true, the phone watcher and the failure paths keep the get-code button disabled.
     */
    private boolean isSendSuccess = false;

    /**
     * Receives the countdown value as msg.what from the timer thread and changes the button on the
     * thread this Handler is bound to. Value 0 ends the countdown: it clears isSendSuccess,
     * restores the red enabled button and cancels the timer so no negative values follow.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {//定时结束
                isSendSuccess = false;
                mGetCode.setEnabled(true);
                mGetCode.setBackgroundResource(R.drawable.bg_red);
                mGetCode.setText("重新发送");
                mTimer.cancel();
            } else {
                mGetCode.setText(msg.what + "秒后重新发送");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);
        mContext = this;

        mBack = (LinearLayout) findViewById(R.id.title_back);
        mPhone = (EditText) findViewById(R.id.et_phone);
        mCode = (EditText) findViewById(R.id.et_getcode);
        mGetCode = (Button) findViewById(R.id.bt_getcode);
        mFindPw = (Button) findViewById(R.id.bt_findpassword);

        mBack.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mFindPw.setOnClickListener(this);

        // Replies to every request made through this helper come back to mListener, so it must
        // exist before any click can send a request.
        mRequest = new NetRequestUtil(mContext, mListener);

        init();
    }

    private void init() {
        mPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Enabling needs exactly 11 characters and no running countdown. For example,
                // typing the 11th digit with isSendSuccess false enables the button and drops any
                // leftover timer. Any other length, or any edit during a countdown, greys the
                // button out.
                if (edit.length() == 11 && !isSendSuccess) {
                    mGetCode.setEnabled(true);
                    mGetCode.setBackgroundResource(R.drawable.bg_red);
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                } else {
                    mGetCode.setEnabled(false);
                    mGetCode.setBackgroundResource(R.drawable.bg_gray);
                }
            }
        });

        mCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The submit button only tracks whether the code field is non-empty; format checks
                // wait until the click.
                if (edit.length() > 0) {
                    mFindPw.setEnabled(true);
                    mFindPw.setBackgroundResource(R.drawable.bg_red);
                } else {
                    mFindPw.setEnabled(false);
                    mFindPw.setBackgroundResource(R.drawable.bg_gray);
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

            case R.id.bt_getcode://获取验证码
                // Checks run in order and stop at the first failure with a toast, so only a number
                // accepted by LoginUtil.isMobileNum reaches the request.
                if (TextUtils.isEmpty(mPhone.getText())) {
                    ZLog.i("zyl", "--22222222222--");
                    LoginUtil.showToast(mContext, "手机号不能为空！");
                } else if (mPhone.getText().length() == 0) {
                    ZLog.i("zyl", "--33333333333--");
                    LoginUtil.showToast(mContext, "手机号不能为空！");
                } else if (!LoginUtil.isMobileNum(mPhone.getText().toString())) {
                    ZLog.i("zyl", "--4444444444--");
                    LoginUtil.showToast(mContext, "请输入正确的手机号！");
                } else {
                    // Disabled before the request so a second tap cannot fire while it is pending;
                    // the listener re-enables it on failure unless a countdown is running.
                    mGetCode.setEnabled(false);
                    //获取验证码 (手机号、"Y")
                    mRequest.getVerificationCode(mPhone.getText().toString(), "Y");
                }
                break;

            case R.id.bt_findpassword://找回密码
                ZLog.i("zyl", "--111111111--");
                if (TextUtils.isEmpty(mPhone.getText())) {
                    ZLog.i("zyl", "--22222222222--");
                    LoginUtil.showToast(mContext, "手机号不能为空！");

                } else if (mPhone.getText().length() == 0) {
                    ZLog.i("zyl", "--33333333333--");
                    LoginUtil.showToast(mContext, "手机号不能为空！");

                } else if (!LoginUtil.isMobileNum(mPhone.getText().toString())) {
                    ZLog.i("zyl", "--4444444444--");
                    LoginUtil.showToast(mContext, "请输入正确的手机号！");
                } else if (TextUtils.isEmpty(mCode.getText())) {
                    LoginUtil.showToast(mContext, "验证码不能为空！");
                } else if (mCode.getText().length() == 0) {
                    LoginUtil.showToast(mContext, "验证码不能为空！");
                } else if (mCode.getText().length() != 6) {
                    LoginUtil.showToast(mContext, "验证码输入错误！");
                } else if (!LoginUtil.isCode(mCode.getText().toString())) {
                    LoginUtil.showToast(mContext, "验证码输入错误！");
                } else {
                    ZLog.i("zyl", "--click--");
                    //找回密码 验证码准确性检测 (手机号、验证码)
                    mRequest.detectionPwdAccuracy(mPhone.getText().toString(),
                            mCode.getText().toString());
                }
                break;
        }
    }



    /**
     * One callback serves both requests. A failed call, a body that does not parse, or a code
     * other than 200 shows the network toast and re-enables the get-code button only when no
     * countdown is running.
     */
    ResponseListener mListener = new ResponseListener() {

        @Override
        public void response(boolean isSuccee, String requestURL, Object requestParams, Object responseObject) {
            ZLog.i("zyl", isSuccee + "-----" + requestParams.toString()
                    + "-----" + responseObject.toString());
            if (isSuccee) {
                try {
                    JSONObject JSon = new JSONObject(responseObject.toString());
                    int code = JSon.optInt("code");
                    // getJSONObject throws when "datas" is absent, even when code is 200; that
                    // lands in the catch, which tells the user and frees the get-code button.
                    JSONObject datas = JSon.getJSONObject("datas");
                    if (code == 200) {
                        // The request parameters arrive as a list of maps, and the value under key
                        // "op" names the request this reply answers. If several maps hold "op",
                        // the last one read wins.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) requestParams;
                        String actType = "";
                        for (Map<String, Object> map : list) {
                            for (String key : map.keySet()) {
                                System.out.println(key + " : " + map.get(key));
                                if ("op".equals(key)) {
                                    actType = (String) map.get(key);
                                }
                            }
                        }
                        // Without an "op" value the reply cannot be routed, so it is dropped with
                        // only a log line.
                        if (TextUtils.isEmpty(actType)) {
                            ZLog.i("zyl", "---注册页面中返回的请求参数中的 “op”为空--");
                            return;
                        }
                        if ("getcode".equals(actType)) {
                            String state = datas.optString("state");
                            String msg = datas.optString("msg");
                            // State "1" means the code was sent: the send is marked, the button
                            // greyed and the countdown started. Any other state shows the server's
                            // msg and offers a resend.
                            if ("1".equals(state)) {
                                LoginUtil.showToast(mContext, "手机验证码已发送到您的手机，请注意查收！");
                                isSendSuccess = true;
                                countdown = 60;
                                mGetCode.setEnabled(false);
                                mGetCode.setBackgroundResource(R.drawable.bg_gray);
                                
                                // The task runs on the Timer's own thread, first at once and then
                                // every 1000 ms, so it only posts to mHandler and leaves all view
                                // changes to it.
                                mTimer = new Timer();
                                mTimer.schedule(new TimerTask() {//启动定时器
                                    public void run() {
                                        mHandler.sendEmptyMessage(countdown);
                                        countdown--;
                                    }
                                }, 0, 1000); // 每隔一秒给handler发消息
                            } else {
                                LoginUtil.showToast(mContext, msg);
                                isSendSuccess = false;
                                mGetCode.setEnabled(true);
                                mGetCode.setBackgroundResource(R.drawable.bg_red);
                                mGetCode.setText("重新发送");
                            }
                            return;
                        }
                        if ("chkscode".equals(actType)) {
                            String state = datas.optString("state");
                            String msg = datas.optString("msg");
                            // State "1" means the code matched. The phone number and code are
                            // passed on to ResetPasswordActivity, and its outcome is handled in
                            // onActivityResult.
                            if ("1".equals(state)) {
                                ZLog.i("zyl", "---验证码获取成功， msg==" + msg);
                                Intent intent = new Intent(mContext, ResetPasswordActivity.class);
                                intent.putExtra("phoneNum", mPhone.getText().toString());
                                intent.putExtra("code", mCode.getText().toString());
                                startActivityForResult(intent, LoginUtil.REQUEST_CODE_RESETPW);
                            } else {
                                LoginUtil.showToast(mContext, msg);
                                ZLog.i("zyl", "---验证码获取成功， msg==" + msg);
                            }
                        }

                    } else {
                        String msg = datas.optString("msg");
                        ZLog.i("zyl", "---验证码获取失败， msg==" + msg);
                        LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
                        // Leaves the button disabled while a countdown runs; otherwise it undoes
                        // the disable set on click.
                        mGetCode.setEnabled(!isSendSuccess);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
                    mGetCode.setEnabled(!isSendSuccess);
                }
            } else {
                ZLog.i("zyl", isSuccee + "------fail msg==" + responseObject.toString());
                LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
                mGetCode.setEnabled(!isSendSuccess);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the reset screen's success result closes this screen; any other result leaves it
        // open with the fields as they were.
        if (requestCode == LoginUtil.REQUEST_CODE_RESETPW
                && resultCode == LoginUtil.RESULT_CODE_RESETPW_SECCUSS) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the timer thread does not keep posting to mHandler after the
        // screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
