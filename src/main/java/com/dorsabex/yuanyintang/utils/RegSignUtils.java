/*
 * Requests a verification code for a mobile number and starts a countdown timer once the server
 * accepts the request.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.Context;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.MainApplication;

import okhttp3.Headers;

public class RegSignUtils {
    private String msg;
    private int data;

    /**
     * The request runs on a background thread through HandleResponseUtils, so this method returns
     * before the response arrives, returning the data field as it stands at that moment.
     */
    public int getCode(final String type, String mobile, final Context context, final CountDownTimerUtils mCountDownTimerUtils) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("accesstoken", MainApplication.sp_token.getString("token", " "));
        HttpParams params = new HttpParams();
        params.put("type", type);
        params.put("mobile", mobile);
        HandleResponseUtils.handleResponse("post", context, HttpAdress.BASE_URL + HttpAdress.GET_CODE, params, new HandleResponseUtils.DoNext() {
            @Override
            public void doNext(String responseString, Headers headers) {
                // The timer starts only on HTTP 200 or after a 402 token refresh; doError is
                // empty, so any other outcome leaves the timer unstarted.
                mCountDownTimerUtils.start();
            }

            @Override
            public void doError() {

            }
        });
        return data;
    }

}
