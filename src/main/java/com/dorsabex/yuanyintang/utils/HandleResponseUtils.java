/*
 * Sends a GET or POST request on a new background thread with OkGo, attaching the stored access
 * token. The raw OkHttp response then goes to the caller's DoNext callback according to the HTTP
 * status code. A 402 status first asks RequestErrorUtils.getToken for a fresh token and clears
 * saved user info before passing the body on. 401 opens SignActivity, and 404 or 500 only show a
 * toast. Callers supply the full URL, usually HttpAdress.BASE_URL plus a path, and implement
 * DoNext to receive either the body and headers or an error signal.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.activity.SignActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleResponseUtils {
    /**
     * Request headers shared by every call; handleResponse replaces them with a new instance each
     * time before starting its thread.
     */
    private static HttpHeaders headers;

    /**
     * Only the exact lowercase string "get" selects GET; anything else, including "GET", is sent
     * as POST. A null method string throws before any thread starts.
     */
    public static void handleResponse(String requstMethod, final Context context, final String url, final HttpParams params, final DoNext doNext) {

        headers = new HttpHeaders();
        // Reads the token that RequestErrorUtils.getToken saves under the "token" key; with none
        // saved, a single space is sent as the header value.
        headers.put("accesstoken", MainApplication.sp_token.getString("token", " "));
        if (requstMethod.equals("get")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkGo.get(url)
                            .headers(headers)
                            .params(params)

                            .execute(new AbsCallback<Response>() {

                                // Returns the response unread, so its body is still available to
                                // onSuccess, which reads it exactly once.
                                @Override
                                public Response convertSuccess(Response response) throws Exception {
                                    return response;
                                }

                                @Override
                                public void onSuccess(Call call, Response response) {
                                    try {
                                        // An OkHttp body can be read only once, so it is kept in a
                                        // local that the 402 callback can reuse later.
                                        String body = response.body().string();
                                        // This local shadows the static request-headers field and
                                        // holds the response headers that are passed to DoNext.
                                        Headers headers = response.headers();
                                        Log.e("TAG", "Handle: " + body);
                                        // Branching uses the HTTP status, not any code field
                                        // inside the JSON body.
                                        int code = response.code();
                                        // Parsing happens before the status check, so a body that
                                        // is not a JSON object throws JSONException and neither
                                        // DoNext method runs, even on status 200.
                                        String msg = new JSONObject(body).optString("msg");
                                        Log.e("TAG", "Handle: " + code);
                                        if (code == 200) {
                                            doNext.doNext(body, headers);
                                        } else if (code == 402) {
                                            // On 402 the body is delivered only after getToken
                                            // stores a new token; if the token request fails,
                                            // nothing reaches DoNext.
                                            RequestErrorUtils.getToken(new RequestErrorUtils.doNextCallBack() {
                                                @Override
                                                public void doNext() {
                                                    // Both editors clear sp_userInfo; sp_token is left
                                                    // as is because getToken has just refilled it.
                                                    SharedPreferences.Editor sp_userEdit = MainApplication.sp_userInfo.edit();
                                                    sp_userEdit.clear();
                                                    sp_userEdit.commit();
                                                    SharedPreferences.Editor sp_AutoLoginUserEdit = MainApplication.sp_userInfo.edit();
                                                    sp_AutoLoginUserEdit.clear();
                                                    sp_AutoLoginUserEdit.commit();
                                                    doNext.doNext(body, headers);
                                                }
                                            });

                                        } else if (code == 500 || code == 404) {
                                            // Neither callback runs for 404 or 500, so a caller
                                            // waiting on doNext or doError gets no signal.
                                            Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
                                        } else if (code == 401) {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            // The sign-in screen opens and no callback runs.
                                            context.startActivity(new Intent(context, SignActivity.class));
                                        } else {
                                            // Every other status, such as 400 or 403, shows the
                                            // server's msg text and reports doError.
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            doNext.doError();
                                        }
                                    } catch (IOException e) {
                                        // Read and parse failures are only printed; the caller
                                        // gets no callback.
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }).start();
        } else {
            //  post方式请求
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends params as a POST request; the response is handled exactly as in the
                    // GET branch.
                    OkGo.post(url)
                            .headers(headers)
                            .params(params)
                            .execute(new AbsCallback<Response>() {
                                @Override
                                public Response convertSuccess(Response response) throws Exception {

                                    return response;
                                }

                                @Override
                                public void onSuccess(Call call, Response response) {

                                    try {
                                        String body = response.body().string();
                                        Headers headers = response.headers();
                                        Log.e("TAG", "onSuccess: " + body);
                                        int code = response.code();
                                        String msg = new JSONObject(body).optString("msg");
                                        if (code == 200) {
                                            doNext.doNext(body, headers);
                                        } else if (code == 402) {
                                            RequestErrorUtils.getToken(new RequestErrorUtils.doNextCallBack() {
                                                @Override
                                                public void doNext() {
                                                    SharedPreferences.Editor sp_userEdit = MainApplication.sp_userInfo.edit();
                                                    sp_userEdit.clear();
                                                    sp_userEdit.commit();
                                                    SharedPreferences.Editor sp_AutoLoginUserEdit = MainApplication.sp_userInfo.edit();
                                                    sp_AutoLoginUserEdit.clear();
                                                    sp_AutoLoginUserEdit.commit();

                                                    doNext.doNext(body, headers);
                                                }
                                            });

                                        } else if (code == 500 || code == 404) {
                                            Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
                                        } else if (code == 401) {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            context.startActivity(new Intent(context, SignActivity.class));
                                        } else {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            doNext.doError();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }).start();
        }
    }

    /**
     * doNext receives the full body and response headers on 200 and after a 402 token refresh;
     * doError runs only for statuses other than 200, 401, 402, 404 and 500.
     */
    public interface DoNext {
        void doError();

        void doNext(String responseString, Headers headers);
    }
}
