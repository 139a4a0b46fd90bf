package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's SDK (not served here): a request to WeChat. */
public abstract class BaseReq {
}
