package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's SDK (not served here): WeChat's answer, its type (5: pay) and error code. */
public class BaseResp {

	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
