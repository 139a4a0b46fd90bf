/*
 * Shows the payment step for one order, identified by paysn and money from the launching intent.
 * Offline orders are treated as finished at once. For online orders the button asks the server for
 * prepay data, and mListener turns that data into a PayReq for the WeChat SDK. The payment outcome
 * is not handled in the callback: BaseApplication's payState, reset to -1 in init, is read in
 * onStart to switch the button to done (1) or retry (2). Once mPayState is true, the button, title
 * back and system back all return RUSULT_CODE_ORDER to the caller.
 */
package com.zenverel.zyl.laodaoplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.R;
import com.zenverel.zyl.laodaoplatform.net.NetRequestUtil;
import com.zenverel.zyl.laodaoplatform.net.ResponseListener;
import com.zenverel.zyl.laodaoplatform.utils.Constants;
import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PayActivity";

	private LinearLayout mBack; // 返回

	private Button mOrder; // 确认支付

	private Context mContext;

	/**
	 * Filled from the intent in init; paySN and money go into the pay request, and paySN is also
	 * stored on the application before WeChat is called.
	 */
	private String orderState;
	private String paySN;
	private String money;

	private boolean mPayState = false;// 支付状态:true为完成；false为待支付
	
	//微信支付
	private IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		mContext = this;
		
		ZLog.i(TAG, "--onCreate--");

		mBack = (LinearLayout) findViewById(R.id.title_back);

		mOrder = (Button) findViewById(R.id.bt_order_result);
		mBack.setOnClickListener(this);
		mOrder.setOnClickListener(this);
		mOrder.setEnabled(true);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The order is onCreate, then init sets -1, then onStart sees -1 and changes nothing;
		// after returning from WeChat, a value of 1 marks the order done and 2 offers a retry.
		int payState=BaseApplication.mApp.getPayState();
		
		ZLog.i(TAG, "--onStart--payState=="+payState);
		
		if (1==payState) {
			mOrder.setEnabled(true);
			mOrder.setText("完成");
			
			mPayState=true;
			
		}else if (2==payState) {
			mOrder.setEnabled(true);
			mOrder.setText("重新支付");
			
			mPayState=false;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		ZLog.i(TAG, "--onRestart--payState==");
	}

	private void init() {
		// 获取Intent跳转过来的数据
		Intent intent = getIntent();
		// An orderState other than "offline" or "online" leaves the layout's button text and
		// mPayState false, so the button starts a payment.
		orderState = intent.getStringExtra("orderState");
		paySN = intent.getStringExtra("paysn");
		
		money = intent.getStringExtra("money");
		
		// After this log, payState is reset so that a result left from an earlier payment is not
		// applied to this order on the first onStart.
		ZLog.i(TAG, "--init--orderState=="+orderState+"--paysn=="+paySN+"--money=="+money);
		// 根据支付方式设置按钮
		if ("offline".equals(orderState)) {
			mOrder.setText("完成");
			
			mPayState=true;
			
		} else if ("online".equals(orderState)) {
			mOrder.setText("去支付");
			
			mPayState=false;
		}
		
		//重置微信支付状态,初始值为-1
	    BaseApplication.mApp.setPayState(-1);
	}

	@Override
	public void onBackPressed() {

		// Once paid, back goes through backToPreview so the caller receives RUSULT_CODE_ORDER
		// instead of a plain cancel.
		if (mPayState) {
			backToPreview();
		}else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			if (mPayState) {
				backToPreview();
			}else {
				super.onBackPressed();
			}
			
			break;
		case R.id.bt_order_result:
			
			ZLog.i(TAG, "--onStart--onClick=="+mPayState);
			
			if (mPayState) {
				backToPreview();
			}else {
				// The button stays disabled while the request runs; each failure branch in
				// mListener enables it again, while the success path leaves it off until onStart
				// sees payState 1 or 2.
				mOrder.setEnabled(false);
				// 发起支付请求

				// 通过WXAPIFactory工厂，获取IWXAPI实例
				msgApi = WXAPIFactory.createWXAPI(mContext, null);
				msgApi.registerApp(Constants.APP_ID);

				NetRequestUtil mRequest = new NetRequestUtil(mContext, mListener);

				mRequest.sendPayReq(BaseApplication.mApp.getSdToken(), paySN,
						money, money);
			}
			
			break;

		}
	}

	// 返回至预览界面
	private void backToPreview() {
		
		ZLog.i(TAG, "--backToPreview--");
		
		setResult(Constants.RUSULT_CODE_ORDER);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful registration closes this screen; other results are ignored.
		switch (requestCode) {
		case LoginUtil.REQUEST_CODE_REGISTER:
			if (resultCode == LoginUtil.RESULT_CODE_REGISTER_SECCUSS) {
				finish();
			}

			break;
		}
	}

	/**
	 * Only code 200 with a "data" object leads to a WeChat request; a missing "data" throws
	 * JSONException and is handled in the catch.
	 */
	ResponseListener mListener = new ResponseListener() {

		@Override
		public void response(boolean isSuccee, String requestURL,
				Object requestParams, Object responseObject) {
			ZLog.i(TAG, isSuccee + "-----"
					+ requestParams.toString() + "-----"
					+ responseObject.toString());

			if (isSuccee) {
				try {
					JSONObject JSon = new JSONObject(responseObject.toString());
					int code = JSon.optInt("code");
					String msg=JSon.optString("msg");
					
					JSONObject datas = JSon.getJSONObject("data");
					
					Log.i(TAG,isSuccee+"-----datas=="+datas.toString());

					if (code == 200) {
						String appid = datas.optString("appid");
						String partnerid = datas.optString("partnerid");
						String noncestr = datas.optString("noncestr");
						String prepayid = datas.optString("prepayid");
						String packageValue = datas.optString("package");
						String timestamp = datas.optString("timestamp");
						String sign = datas.optString("sign");

						PayReq req = new PayReq();

						req.appId = appid;
						req.partnerId = partnerid;// 商户号
						req.prepayId = prepayid;// 预支付ID
						req.packageValue = packageValue;
						req.nonceStr = noncestr;// 随机数
						req.timeStamp = timestamp;// 当前时间时间戳

						req.sign = sign;
						
						//保存微信支付的订单编号
						BaseApplication.mApp.setPaySN(paySN);
						
						ZLog.i(TAG, "--调用微信支付－－");
						
						// The payment result is not handled here; it reaches this screen through
						// BaseApplication's payState, read in onStart.
						msgApi.sendReq(req);

					} else if (code == 8001) {
						// Server codes 8001 to 8003 only re-enable the button and log; any other
						// non-200 code also shows the network toast.
						mOrder.setEnabled(true);
						ZLog.i(TAG, "参数不完整!");
					} else if (code == 8002) {
						mOrder.setEnabled(true);
						ZLog.i(TAG, "取出prepay_id失败!");
					} else if (code == 8003) {
						mOrder.setEnabled(true);
						ZLog.i(TAG, "订单验证不通过(订单不存在或金额不正确)!");
					} else {
						mOrder.setEnabled(true);
						
						LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
					}

				} catch (JSONException e) {
						e.printStackTrace();
						mOrder.setEnabled(true);
						LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
				}
			} else {
				mOrder.setEnabled(true);
				LoginUtil.showToast(mContext, "连接服务器失败，请检查网络！");
				
				ZLog.i(TAG, isSuccee + "------fail msg=="
						+ responseObject.toString());
			}
		}
	};

}
