// Stand-in for zhy okhttputils: callback decoding the response body with BitmapFactory.
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
        byte[] bytes = response.body().bytes();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // okhttputils passes a null bitmap on; here an undecodable body becomes an error.
        if (bitmap == null) {
            throw new IOException("response body is not an image");
        }
        return bitmap;
    }
}
