/*
 * Hides a view one second after the call, through a delayed Handler message.
 */
package com.dorsabex.yuanyintang.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class HideBotomViewDelayed {

    //    用来实现延迟隐藏
    public static void hideView(final View view) {
        // Needs a Looper on the calling thread, normally the main thread.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                view.setVisibility(View.GONE);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }
}
