/*
 * Shows a short toast naming the connection type whenever a connectivity-change broadcast arrives.
 * Wi-Fi is checked before mobile data, so if both report as connected only the Wi-Fi message
 * appears.
 */
package com.dorsabex.yuanyintang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.dorsabex.yuanyintang.utils.NetConnectedUtils;

/**
 * 网络广播接受者
 */

public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions that reach this receiver are ignored, and only a connectivity change
        // produces a toast.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            if(NetConnectedUtils.isWifiNetConnected(context)){
                Toast.makeText(context,"wifi已连接",Toast.LENGTH_SHORT).show();
            }else if(NetConnectedUtils.isPhoneNetConnected(context)){
                Toast.makeText(context,"使用移动网络",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context,"无网络连接", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
