// Stand-in for OkGo: request callback; convertSuccess runs on the worker thread, onSuccess and onError on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Gets every response, whatever its status, with the body already read into memory. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(Call call, T t);

    /** A transport failure, or convertSuccess throwing. */
    public void onError(Call call, Exception e) {
    }
}
