// Stand-in for Umeng share's sign-in API: no real platform is reached; getPlatformInfo answers with a local identity
// per platform whose uid is made once from a random UUID and kept in the app's SharedPreferences.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTH = 0;
    private static final int ACTION_DELETE = 1;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void release() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** There is no stored platform authorization to clear, so this answers onStart, then onComplete. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTH, localIdentity(platform));
            }
        });
    }

    private Map<String, String> localIdentity(SHARE_MEDIA platform) {
        SharedPreferences preferences = context.getSharedPreferences("umeng_local_identity", Context.MODE_PRIVATE);
        String uid = preferences.getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(platform.name(), uid).commit();
        }
        String label = platform == SHARE_MEDIA.WEIXIN ? "微信用户" : platform == SHARE_MEDIA.SINA ? "微博用户" : "QQ用户";
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", label + uid.substring(0, 6));
        data.put("iconurl", "");
        // No profile is read from a platform, so the app's own default applies: female.
        data.put("gender", "女");
        data.put("sex", "0");
        return data;
    }
}
