/*
 * Holds the listener given at construction and forwards each request to a static XutilsHttp helper
 * together with that listener, so subclasses only build parameters. The helpers run
 * asynchronously, and the listener gets one call per request.
 */
package com.zenverel.zyl.laodaoplatform.net;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetWork {

    private Context mContext;
    private ResponseListener mResponseListener;
    public NetWork(Context ctx, ResponseListener listener) {
        mContext = ctx;
        mResponseListener = listener;
    }


    public void requestPost(String responseURL, List<Map<String, Object>> list) {
        XutilsHttp.excutePostRequest(responseURL, list, mResponseListener);
    }
    /**
     * The argument order is parameters first, then URL. The string is sent as the value of a query
     * parameter whose name is an empty string.
     */
    public void requestGet(String paramsMap,String responseURL){
        XutilsHttp.excuteGetRequest(responseURL,"",paramsMap,mResponseListener);
    }

    public void requestUploadPost(String url,HashMap<String,Object> map){
        XutilsHttp.uploadPictures(url, map, mResponseListener);
    }
    public void requestUploadPost(String url,HashMap<String,Object> map,boolean isnewapi){
        XutilsHttp.uploadPictures(url, map, mResponseListener,isnewapi);
    }


}
