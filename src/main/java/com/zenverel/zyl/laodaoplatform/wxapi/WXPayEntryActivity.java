/*
 * Receives the WeChat payment result sent to this activity, shows it on the pay_result screen, and
 * passes it to the application when the user taps the confirm view. onCreate and onNewIntent both
 * hand the incoming intent to the WeChat API, which calls back onResp. On a client-reported
 * success, onResp asks the server to check the order, and mListener sets the text and the
 * payResult flag from the server's code. The click handler copies payResult into the application's
 * pay state.
 */
package com.zenverel.zyl.laodaoplatform.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private Context mContext;
	private IWXAPI api;
	private TextView mPayResult,mPayOk;
	/**
	 * Starts false, so tapping confirm before any result arrives reports state 2; only a server
	 * code of 200 sets it true.
	 */
	private boolean payResult = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);
		mContext = this;
		mPayResult = (TextView) findViewById(R.id.pay_result);
		mPayOk=(TextView) findViewById(R.id.pay_ok);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
		
		
		
		mPayOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(payResult){
					BaseApplication.mApp.setPayState(1);		
				}else{
					BaseApplication.mApp.setPayState(2);		
				}
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this payment callback rather
		// than the launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay-by-WeChat response type
		if (resp.getType() == 5) {
			// errCode 0 only reflects the client's report; the order is checked with the server
			// using the token and pay serial number held by BaseApplication, and the outcome
			// arrives later in mListener.
			if (resp.errCode == 0) {// 支付成功
				String paySN = BaseApplication.mApp.getPaySN();
				Log.d(TAG, "---onResp--aySN = " + paySN);
				NetRequestUtil mRequest = new NetRequestUtil(mContext, mListener);
				mRequest.payOrderQuery(BaseApplication.mApp.getSdToken(), paySN);
				
			} else if (-1 == resp.errCode) {
				mPayResult.setText("支付结果：" + resp.errCode + "！");
				payResult = false;
			} else if (-2 == resp.errCode) {
				mPayResult.setText("支付结果：用户取消！");
				payResult = false;
			}
		}
	}
	
			/**
			 * Parses responseObject as JSON and branches on its integer "code" field; optInt
			 * returns 0 when the field is missing, which falls to the final else branch.
			 */
			ResponseListener mListener = new ResponseListener() {

				@Override
				public void response(boolean isSuccee, String requestURL, Object requestParams, Object responseObject) {
					ZLog.i(TAG, isSuccee + "-----" + requestParams.toString() + "-----" + responseObject.toString());
					if (isSuccee) {
						try {
							JSONObject js1 = new JSONObject(responseObject.toString());
							int code = js1.optInt("code");
							ZLog.i(TAG, isSuccee + "-----code==" + code);
							
								if(code == 200){
									
									mPayResult.setText("支付结果：支付成功！");
									payResult = true;
								}else if(code == 8001){
									ZLog.i(TAG, "参数不完整!");
									mPayResult.setText("支付结果：支付失败！");
									payResult = false;
								}else if(code == 8002){
									ZLog.i(TAG, "获取订单信息失败!");
									mPayResult.setText("支付结果：支付失败！");
									payResult = false;
								}else if(code == 8003){
									ZLog.i(TAG, "订单未支付!");
									mPayResult.setText("支付结果：支付失败！");
									payResult = false;
								}else if(code == 8004){
									ZLog.i(TAG, "订单信息错误!");
									mPayResult.setText("支付结果：支付失败！");
									payResult = false;
								}else{
									LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
									finish();
								}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} else {
						LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
						ZLog.i("dev", isSuccee + "------fail msg==" + responseObject.toString());
					}
				}
	};

}
