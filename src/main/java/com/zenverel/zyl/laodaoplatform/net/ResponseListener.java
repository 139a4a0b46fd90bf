/*
 * Single callback delivering success flag, URL, sent parameters and reply or error.
 */
package com.zenverel.zyl.laodaoplatform.net;

public interface ResponseListener {

    public void response(boolean isSuccese, String requestURL, Object requestParams, Object responseObject);

}
