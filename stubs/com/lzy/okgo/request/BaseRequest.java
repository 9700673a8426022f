// Stand-in for OkGo: a GET (parameters in the query string) or form-encoded POST; every response, whatever its status,
// is buffered on the worker thread and handed to the callback's onSuccess on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseRequest {
    private final String url;
    private final boolean post;
    private HttpHeaders headers;
    private HttpParams params;

    public BaseRequest(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public BaseRequest headers(HttpHeaders headers) {
        this.headers = headers;
        return this;
    }

    public BaseRequest params(HttpParams params) {
        this.params = params;
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkGo.getClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(mainHandler, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // OkGo itself sends a 404 or 5xx response to onError; this stub converts every
                // status through convertSuccess and delivers it to onSuccess.
                try {
                    ResponseBody body = response.body();
                    MediaType contentType = body.contentType();
                    byte[] bytes = body.bytes();
                    Response buffered = response.newBuilder().body(ResponseBody.create(contentType, bytes)).build();
                    final T result = callback.convertSuccess(buffered);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(call, result);
                        }
                    });
                } catch (Exception e) {
                    postError(mainHandler, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, List<String>> param : params.urlParamsMap.entrySet()) {
                    for (String value : param.getValue()) {
                        if (value != null) {
                            form.add(param.getKey(), value);
                        }
                    }
                }
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, List<String>> param : params.urlParamsMap.entrySet()) {
                    for (String value : param.getValue()) {
                        if (value != null) {
                            urlBuilder.addQueryParameter(param.getKey(), value);
                        }
                    }
                }
            }
            builder.url(urlBuilder.build()).get();
        }
        return builder.build();
    }

    private static void postError(Handler mainHandler, final AbsCallback<?> callback, final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
