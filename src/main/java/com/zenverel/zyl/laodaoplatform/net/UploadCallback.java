/*
 * Hooks around an upload: a go-ahead check before, result handling after.
 */
package com.zenverel.zyl.laodaoplatform.net;

public interface UploadCallback {
    public boolean doBeforeUpload();
    public void doAfterUpload();
    void refreshWebView(String data, String idKey);
}
