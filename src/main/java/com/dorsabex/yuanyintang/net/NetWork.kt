/*
 * Sends the four account-cancellation requests through one helper, post, which adds the stored
 * access token as a header and hands the reply to a TokenCallBack. Each public method only chooses
 * the path and the form fields.
 */
package com.dorsabex.yuanyintang.net

import android.content.Context
import com.dorsabex.yuanyintang.MainApplication
import com.dorsabex.yuanyintang.utils.HttpAdress
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.HttpParams
import okhttp3.Call
import okhttp3.Headers
import okhttp3.Response
import org.json.JSONObject

/**
 * Requests of the account-cancellation flow. Answers arrive on the main thread: HTTP 200 calls
 * doResult and then doNext with the body; any other status calls doError with the server's msg, and
 * a failed connection calls it with a fixed text.
 */
object NetWork {

    interface TokenCallBack {
        fun doResult()

        fun doError(msg: String)

        fun doNext(resultData: String, headers: Headers?)
    }

    //发送注销验证码
    fun signOutGetCode(context: Context, callBack: TokenCallBack) {
        post("/api/member/cancelCode", HttpParams(), callBack)
    }

    //校验注销验证码
    fun signOutCheckCode(context: Context, code: String, callBack: TokenCallBack) {
        post("/api/member/cancelCheck", HttpParams("code", code), callBack)
    }

    //校验姓名和身份证号
    fun signOutCheckUserInfo(context: Context, name: String, idCard: String, callBack: TokenCallBack) {
        val params = HttpParams()
        params.put("name", name)
        params.put("idcard", idCard)
        post("/api/member/cancelIdentity", params, callBack)
    }

    //确认注销
    fun signOutSure(context: Context, type: Int, callBack: TokenCallBack) {
        post("/api/member/cancel", HttpParams("type", type.toString()), callBack)
    }

    private fun post(path: String, params: HttpParams, callBack: TokenCallBack) {
        val headers = HttpHeaders()
        // Read at every call, so a newer token is used without a restart; with no stored token, a
        // single space is sent.
        headers.put("accesstoken", MainApplication.sp_token.getString("token", " "))
        Thread {
            OkGo.post(HttpAdress.BASE_URL + path)
                    .headers(headers)
                    .params(params)
                    .execute(object : AbsCallback<Response>() {
                        // Returns the raw Response so that onSuccess can read the body and the
                        // status itself.
                        override fun convertSuccess(response: Response): Response = response

                        override fun onSuccess(call: Call, response: Response) {
                            // string() consumes the body, so it is read once here and reused by
                            // both branches.
                            val body = response.body()!!.string()
                            // Only exactly 200 counts as success; e.g. a 201 or a 500 goes to
                            // doError.
                            if (response.code() == 200) {
                                callBack.doResult()
                                callBack.doNext(body, response.headers())
                            } else {
                                // Expects a JSON object body; optString gives an empty string when
                                // msg is absent.
                                callBack.doError(JSONObject(body).optString("msg"))
                            }
                        }

                        override fun onError(call: Call, e: Exception) {
                            // Any failure before a reply arrives, e.g. no connection, ends up
                            // here.
                            callBack.doError("请检查网络连接")
                        }
                    })
        }.start()
    }
}
