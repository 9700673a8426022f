// Stand-in for Umeng share's Weibo callback activity: a plain Activity, since no Weibo share comes back to the app.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
