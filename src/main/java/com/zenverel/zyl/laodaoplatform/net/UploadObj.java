/*
 * Holds the id key, file key and save URL for one picture upload and sends it through
 * NetRequestUtil's new-API upload. An optional UploadCallback can stop the upload before it
 * starts. After a reply it receives the server's data and file_key. The reply's file_key
 * overwrites idKey, so a later call on the same object sends the server-returned key. The
 * constructors chain, each one setting one more field.
 */
package com.zenverel.zyl.laodaoplatform.net;

import android.content.Context;
import android.util.Log;

import com.zenverel.zyl.laodaoplatform.utils.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadObj {
    private Context mContext;
    private UploadCallback uploadCallback;
    private String idKey,fileKey,saveUrl;

    static final String TAG="UploadObj";

    public UploadObj(Context c){
        mContext = c;
    }

    public UploadObj(Context c,String idKey){
        this(c);
        this.idKey = idKey;
    }

    public UploadObj(Context c,String idKey,String fileKey){
        this(c, idKey);
        this.fileKey = fileKey;
    }

    public UploadObj(Context c,String idKey,String fileKey,String saveUrl){
        this(c, idKey, fileKey);
        this.saveUrl = saveUrl;
    }

    /**
     * Sends nothing, and runs no callback, when doBeforeUpload returns false or when saveUrl,
     * imagePath, fileKey or idKey is null.
     */
    public void uploadWebPictures(String imagePath) {
        NetRequestUtil request = new NetRequestUtil(mContext, new ResponseListener() {
            @Override
            public void response(boolean isSuccee, String requestURL, Object requestParams, Object responseObject) {
                // Stays "false" when the request fails or when the reply is not valid JSON. The
                // JSONObject constructor throws before data is reassigned.
                String data = "false";
                if(isSuccee){//上传成功
                    try {
                        JSONObject JSon = new JSONObject(responseObject.toString());
                        final int code = JSon.optInt("code");
                        data = JSon.optString("data");
                        final String msg = JSon.optString("msg");
                        // idKey is replaced whenever the reply parses, even when code is not 200.
                        idKey = JSon.optString("file_key");

                        // When code is not 200, the server's msg is shown as a toast.
                        if(code != 200){
                            LoginUtil.showToast(mContext, msg);
                        }else{
                            Log.e(TAG, " 上传成功 ！ idKey = " + idKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "JSON异常！ idKey = " + idKey);
                    }
                }else{
                    // On failure, responseObject is the integer exception code that XutilsHttp
                    // passes, shown here through toString.
                    Log.e(TAG, "网络异常！ idKey = " + idKey + " 错误码： " + responseObject.toString());
                    LoginUtil.showToast(mContext, "连接服务器失败，错误码：" + responseObject.toString());
                }

                // Reached on success, server error, JSON error and network failure alike, so
                // refreshWebView and doAfterUpload run once per reply, in that order.
                if(uploadCallback != null) {
                    uploadCallback.refreshWebView(data, idKey);
                    uploadCallback.doAfterUpload();
                }
            }
        });

        // Without a callback the upload proceeds; with one, doBeforeUpload must return true.
        if(uploadCallback == null || uploadCallback.doBeforeUpload()){
            if(saveUrl != null && imagePath != null && fileKey != null && idKey != null) {
                //上传图片
                request.uploadPicturesNewApi(saveUrl, fileKey, imagePath, idKey);
            }
        }
    }

    public UploadCallback getUploadCallback() {
        return uploadCallback;
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getSaveUrl() {
        return saveUrl;
    }

    public void setSaveUrl(String saveUrl) {
        this.saveUrl = saveUrl;
    }
}
