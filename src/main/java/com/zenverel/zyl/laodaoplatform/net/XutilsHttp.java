/*
 * Static helpers that send GET, form POST and multipart upload requests with the xUtils HttpUtils
 * client and report each outcome to a ResponseListener. POST and upload share the application-wide
 * cookie store. It is attached before sending. After a successful reply whose client store holds
 * at least one cookie, that store replaces the one on the application object and is saved to
 * preferences under "cookie". POST saves it as Base64 of Java serialization, while upload hands it
 * to PrefUtil.saveObjectPref. The methods return right away; the listener is called later from the
 * xUtils callbacks.
 */
package com.zenverel.zyl.laodaoplatform.net;

import android.util.Base64;

import com.zenverel.zyl.laodaoplatform.BaseApplication;
import com.zenverel.zyl.laodaoplatform.utils.PrefUtil;
import com.zenverel.zyl.laodaoplatform.utils.ZLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class XutilsHttp {

    private static final String TAG = "XutilsHttp";
    /**
     * 30,000 ms. Only the GET helper applies it; POST and upload keep the client's default
     * timeout.
     */
    private static int timeout = 30*1000;

    /**
     * key names the single query parameter and json is its value. json is also passed back to the
     * listener as requestParams.
     */
    public static void excuteGetRequest(final String url,final String key,final String json,final ResponseListener listener){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(key, json);
        // Adds the current time in milliseconds as "date", so two otherwise identical GETs produce
        // different URLs.
        params.addQueryStringParameter("date",""+System.currentTimeMillis());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(timeout);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the listener gets xUtils' message string; the POST and upload helpers
                // pass the exception code instead.
                listener.response(false, url, json, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listener.response(true, url, json, responseInfo.result);
            }
        });
    }

    /**
     * All maps in the list are flattened into one body. A null value throws NullPointerException
     * from toString before anything is sent.
     */
    public static void excutePostRequest(final String responseURL, final List<Map<String,Object>> list, final ResponseListener listener) {
        //创建RequestParams，放置要传递的参数
        RequestParams params = new RequestParams();
            for (Map<String, Object> map : list) {
                for (String key : map.keySet()) {
                    params.addBodyParameter(key, map.get(key).toString());
                    ZLog.i("zyl", key);
                }
            }

        ZLog.i("zyl", "-cookies--1111111111-responseURL==" + responseURL);
        final HttpUtils http = new HttpUtils();
        // Attaches the cookies kept from earlier successful replies, so those cookies go out with
        // this request.
        CookieStore cookieStore = BaseApplication.mApp.getCookieStore();
        ZLog.i("zyl", "-cookies--1111111111-cookieStore==" + (cookieStore != null));
        http.configCookieStore(cookieStore);

        http.send(HttpRequest.HttpMethod.POST,
                responseURL,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ZLog.i("zyl", "--success--reply==" + responseInfo.result);
                        //保存cookies
                        DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
                        if (dh != null && dh.getCookieStore() != null) {
                            CookieStore cs = dh.getCookieStore();
                            List<Cookie> cookies = cs.getCookies();
                            ZLog.i("zyl", "--cookies-222222-cookies.size()==" + cookies.size());
                            // The saved store is only replaced when cookies exist, so a reply that
                            // leaves the store empty keeps the previously saved cookies.
                            if (cookies.size() > 0) {
                                BaseApplication.mApp.setCookieStore(cs);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                try {
                                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                                    oos.writeObject(cs);
                                    // The serialized bytes are Base64-encoded so they fit in a
                                    // string preference. If serialization throws IOException, the
                                    // in-memory store is already updated but nothing is persisted.
                                    String cs_Base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                                    PrefUtil.savePref(BaseApplication.mApp, "cookie", cs_Base64);
                                } catch (IOException e) {
                                }
                            }
                        }
                        ZLog.i("zyl", "--cookies-3333333333-cookieStore==" + (BaseApplication.mApp.getCookieStore() != null));
                        // The original list is echoed back as requestParams, so one listener can
                        // tell which request replied.
                        listener.response(true, responseURL, list, responseInfo.result);

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ZLog.i("zyl", "--http response failure--" + e.getExceptionCode() + ":" + s);
                        // The int exception code is autoboxed into responseObject, not the message
                        // string s.
                        listener.response(false, responseURL, list, e.getExceptionCode());
                    }
        });
    }

    public static void uploadPictures(final String responseURL,final HashMap<String,Object> map,final ResponseListener listener) {
        uploadPictures(responseURL, map, listener,false);
    }

    /**
     * With isnewapi, exactly two keys are read: "file" as a file path and "file_key" as text. A
     * missing key throws NullPointerException. Otherwise every value is treated as a file path,
     * for example {"avatar": "/sdcard/a.jpg"} becomes a file part named avatar.
     */
    public static void uploadPictures(final String responseURL,final HashMap<String,Object> map,final ResponseListener listener, boolean isnewapi) {
        RequestParams params = new RequestParams();
        if(isnewapi){
            params.addBodyParameter("file",new File(map.get("file").toString()));
            params.addBodyParameter("file_key",map.get("file_key").toString());
        }else{
            for(String key : map.keySet()){
                params.addBodyParameter(key, new File(map.get(key).toString()));
                ZLog.i("zyl", key + ":" + map.get(key).toString());
            }
        }

        final HttpUtils http = new HttpUtils();
        CookieStore cookieStore = BaseApplication.mApp.getCookieStore();
        http.configCookieStore(cookieStore);

        http.send(HttpRequest.HttpMethod.POST,
                responseURL,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ZLog.i("zyl", "--success--reply==" + responseInfo.result);
                        //保存cookies
                        DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
                        if (dh != null && dh.getCookieStore() != null) {
                            CookieStore cs = dh.getCookieStore();
                            List<Cookie> cookies = cs.getCookies();
                            ZLog.i("zyl", "--cookies-222222-cookies.size()==" + cookies.size());
                            if (cookies.size() > 0) {
                                BaseApplication.mApp.setCookieStore(cs);
                                // Same cookie rule as the POST helper, but the store is persisted
                                // through PrefUtil.saveObjectPref rather than the Base64 string
                                // route.
                                PrefUtil.saveObjectPref(BaseApplication.mApp, "cookie", cs);
                            }
                        }
                        ZLog.i("zyl", "--cookies-3333333333-cookieStore==" + (BaseApplication.mApp.getCookieStore() != null));
                        listener.response(true, responseURL, map, responseInfo.result);

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ZLog.i("zyl", "--http response failure--"+ e.getExceptionCode() + ":" + s);
                        // As in POST, the map goes back as requestParams and the exception code as
                        // responseObject.
                        listener.response(false, responseURL, map, e.getExceptionCode());
                    }
                });
    }
}
