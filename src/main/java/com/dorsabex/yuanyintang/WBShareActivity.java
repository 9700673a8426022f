/*
 * Empty subclass that takes all its behaviour from the umeng WBShareCallBackActivity it extends.
 */
package com.dorsabex.yuanyintang;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
