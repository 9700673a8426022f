/*
 * Helpers for reading request outcomes and renewing the access token. Two functions pull a numeric
 * error code out of an exception message. DoNext reads a response body and checks the code field
 * inside its JSON. It clears stored login data on 402 or opens SignActivity on 401, and returns
 * the outcome in a DoNextBean. getToken fetches a fresh token and stores it in sp_token before
 * calling back, which the 402 handling in HandleResponseUtils relies on.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestErrorUtils {

    /**
     * 对服务错误进行拦截操作
     *
     * @return 错误码，获取失败时为0
     */
    public static int handleRequestError(String error) {
        int errorCode = 0;
        try {
            errorCode = getErrorCode(error);
        } catch (Exception e) {
            // 做一些错误日志处理
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * 从异常信息中获取错误码
     */
    public static int getErrorCode(String error) throws Exception {
        // Takes the first run of three or more digits anywhere in the text. Example: "HTTP 404 Not
        // Found" gives 404, "failed after 12 s" gives 0, and "timeout 5000ms" gives 5000.
        int errorCode = 0;
        //大于等于3位的数字作为错误码
        String regEx = "\\d{3,}";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(error);
        if (matcher.find()) {
            errorCode = Integer.valueOf(matcher.group());
        }
        return errorCode;
    }

    /**
     * 验证服务器返回的json中的错误码及错误信息，
     * 成功时isSuccess为true，否则为false并弹出错误信息
     */
    public static DoNextBean DoNext(Response response, Context mContext) {
        DoNextBean doNextBean = null;
        try {
            doNextBean = new DoNextBean();
            String body = response.body().string();
            doNextBean.setResponseString(body);
            JSONObject js = new JSONObject(body);
            // The code field of the JSON body decides the outcome, not the HTTP status; a missing
            // field reads as 0 and counts as a failure.
            int code = js.optInt("code");
            String message = js.optString("msg");
            doNextBean.setErrorMsg(message);
            Log.e("TAG", "validateReponse: " + message);
            if (code == 402) {
                //402代表身份过期，清除token和用户信息
                doNextBean.isSuccess = false;
                // Clears the stored token and user info so later requests no longer send the old
                // token.
                SharedPreferences.Editor token_editor = MainApplication.sp_token.edit();
                token_editor.clear();
                token_editor.commit();
                SharedPreferences.Editor userInfo_editor = MainApplication.sp_userInfo.edit();
                userInfo_editor.clear();
                userInfo_editor.commit();
                SharedPreferences.Editor autoLogin_editor = MainApplication.sp_userInfo.edit();
                autoLogin_editor.clear();
                autoLogin_editor.commit();

            } else if (code == 400 || code == 500 || code == 403 || code == 404) {
                doNextBean.isSuccess = false;
            } else if (code == 401) {
                //需要登陆就放到登陆页面
                mContext.startActivity(new Intent(mContext, SignActivity.class));
            }
            //错误的数据要显示提示
            if (code == 200) {
                doNextBean.isSuccess = true;
            } else {
                doNextBean.isSuccess = false;
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return doNextBean;
    }

    /**
     * Fetches a token with log_at=3 and a 500 ms connect timeout. On success it saves accesstoken
     * under "token" and expire under "expire" in sp_token, then calls back. A network error, or a
     * body without a data object, is only logged and the callback never runs.
     */
    public static void getToken(final doNextCallBack callBack) {
        OkHttpUtils.get()
                .url(HttpAdress.BASE_URL + HttpAdress.GET_TOKEN)
                .addParams("log_at", "3")
                .build()
                .connTimeOut(500)//请求前设置超时时间
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "onError: ====get  token");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "onresponse: ====get  token");
                        SharedPreferences.Editor edit = MainApplication.sp_token.edit();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            String token = dataObj.optString("accesstoken");
                            long exp = dataObj.optLong("expire");
                            edit.putString("token", token);

                            edit.putLong("expire", exp);
                            edit.commit();
                            callBack.doNext();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Result of DoNext. The fields are package-private, and DoNext sets isSuccess directly rather
     * than through setSuccess.
     */
    public static class DoNextBean {
        boolean isSuccess;
        String errorMsg;
        String responseString;

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getResponseString() {
            return responseString;
        }

        public void setResponseString(String responseString) {
            this.responseString = responseString;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }
    }

    /**
     * Called by getToken only after the new token has been committed.
     */
    public interface doNextCallBack {
        void doNext();
    }
}
