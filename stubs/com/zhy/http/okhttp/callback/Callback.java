// Stand-in for zhy okhttputils: base callback; the body is turned into T on the worker thread, the results arrive on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the worker thread for a 2xx response. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Non-2xx statuses and transport failures. */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
