// Stand-in for OkGo: entry point handing out GET and POST requests that run on one shared OkHttpClient.
package com.lzy.okgo;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static OkHttpClient client;

    public static synchronized void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client given to init, or a default one when init was never called. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static BaseRequest get(String url) {
        return new BaseRequest(url, false);
    }

    public static BaseRequest post(String url) {
        return new BaseRequest(url, true);
    }
}
