/*
 * Reports through ConnectivityManager whether the device has a usable network, and whether a Wi-Fi
 * or mobile connection is up. The Wi-Fi and mobile checks first require the general check to pass,
 * then inspect the network of the given type.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectedUtils {

    /**
     * 判断网络是否可用
     */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        }
        return activeNetInfo.isAvailable() & activeNetInfo.isConnected();
    }

    /**
     * 获取wifi的连接状态
     */
    public static boolean isWifiNetConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 获取手机网络的连接状态
     */
    public static boolean isPhoneNetConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * getNetworkInfo returns null for a type the device does not support, which yields false.
     * Example: with only Wi-Fi connected, isPhoneNetConnected passes the general check but finds
     * the mobile network not connected and returns false.
     */
    private static boolean isNetworkConnected(Context context, int netType) {
        boolean result = false;
        //先判断网络是否可用,可用的话再获取相关连接的状态
        if (isNetConnected(context)) {
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectManager.getNetworkInfo(netType);
            if (null != netInfo) {
                result = netInfo.isAvailable() & netInfo.isConnected();
            }
        }
        return result;
    }

}
