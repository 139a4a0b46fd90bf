package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for WeChat's SDK (not served here), a payment service. No WeChat app is on this phone,
 * so a request is logged and never paid. WeChat reports a result by starting the app's entry
 * activity with an intent that carries EXTRA_RESP_TYPE and EXTRA_ERR_CODE.
 */
public class WXAPIFactory {

	public static final String EXTRA_RESP_TYPE = "wxapi_resp_type";
	public static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				String prepayId = req instanceof PayReq ? ((PayReq) req).prepayId : null;
				Log.i("WXAPI", "sendReq prepayId=" + prepayId + ": no WeChat app, not paid");
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
					return false;
				}
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0),
						intent.getIntExtra(EXTRA_ERR_CODE, 0)));
				return true;
			}
		};
	}
}
