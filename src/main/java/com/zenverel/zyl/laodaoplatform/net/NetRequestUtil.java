/*
 * Builds the form parameters for login, verification code, registration, code checking, password
 * reset and WeChat pay calls. Each set goes into a one-element list and is posted through the
 * inherited requestPost to the shared mobile URL. Picture uploads instead go to a URL the caller
 * supplies, through requestUploadPost. No method returns a result: each reply arrives later at the
 * ResponseListener passed to the constructor, with the sent list or map echoed back as
 * requestParams.
 */
package com.zenverel.zyl.laodaoplatform.net;

import android.content.Context;

import com.zenverel.zyl.laodaoplatform.utils.URLConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetRequestUtil extends NetWork {


    /**
     * Static and shared by every form request in this class; upload methods ignore it and use
     * their own url argument.
     */
    private static String mUrl = URLConstants.URL_MOBILE;


    /**
     * The listener receives every reply from requests made through this instance, so one instance
     * cannot route different calls to different handlers.
     */
    public NetRequestUtil(Context ctx, ResponseListener listener) {
        super(ctx, listener);
    }

    /**
     * Login is act=login with no op, while register and password reset use the same act with an op
     * added.
     */
    public void userLogin(String phoneNum,String password){
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("act","login");
        map.put("member_tel",phoneNum);
        map.put("password",password);
        map.put("client","android");
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        list.add(map);
        requestPost(mUrl, list);
    }

    /**
     * typeNY is sent unchanged as type_tel, so the server decides what each value means.
     */
    public void getVerificationCode(String phoneNum,String typeNY){
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("act","telcode");
        map.put("op","getcode");
        map.put("member_tel",phoneNum);
        map.put("type_tel",typeNY);
        map.put("client","android");
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
        list.add(map);
        requestPost(mUrl, list);
    }

    /**
     * Needs the code from getVerificationCode. The code is sent with the phone number and password
     * in a single POST.
     */
    public void userRegister(String phoneNum,String password,String code){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("act", "login");
        map.put("op", "register");
        map.put("member_tel", phoneNum);
        map.put("password", password);
        map.put("code", code);
        map.put("client", "android");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        requestPost(mUrl, list);
    }


    /**
     * Unlike login and register, this request and resetPassWord send no client field.
     */
    public void detectionPwdAccuracy(String phoneNum,String code){
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("act", "telcode");
        map.put("op", "chkscode");
        map.put("member_tel", phoneNum);
        map.put("code", code);
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        requestPost(mUrl,list);
    }

    /**
     * Both passwords are sent as given; no matching check is done on the client.
     */
    public void resetPassWord(String phoneNum,String password,String password_confirm,String code){
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("act", "login");
        map.put("op", "modifypwd");
        map.put("member_tel", phoneNum);
        map.put("password", password);
        map.put("password_confirm", password_confirm);
        map.put("code",code);
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        requestPost(mUrl,list);
    }

    /**
     * Every map key becomes a multipart file part, and XutilsHttp opens imagePath as a File, so it
     * must be a local path.
     */
    public void uploadPictures(String url, String fileKey, String imagePath){
        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put(fileKey,imagePath);
        requestUploadPost(url, map);
    }

    /**
     * Parts are sent under the fixed names "file" and "file_key", and the true flag selects the
     * XutilsHttp branch that reads exactly those two keys.
     */
    public void uploadPicturesNewApi(String url, String fileKey, String imagePath, String id_key){
        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("file",imagePath);
        map.put("file_key",id_key);
        requestUploadPost(url, map,true);
    }


    /**微信支付***/
    public void sendPayReq(String token,String out_trade_no,String total_fee,String body) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("act", "wxpay");
        map.put("op", "unified_order");
        // The key field carries the caller's token.
        map.put("key", token);
        map.put("out_trade_no", out_trade_no);
        map.put("total_fee", total_fee);
        map.put("body", out_trade_no);

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        requestPost(mUrl, list);
    }

    /**微信付款结果查询**/
    public void payOrderQuery(String token,String paySN){
        HashMap<String, Object> map = new HashMap<String,Object>();
        map.put("act","wxpay");
        map.put("op","order_query");
        map.put("key",token);
        map.put("out_trade_no",paySN);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        requestPost(mUrl,list);
    }

}
