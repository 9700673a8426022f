/*
 * Reads and writes booleans and ints in the private preferences file config. Each call fetches the
 * file anew, and each write commits at once.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in their own preferences file: isFirst, openNotify, openLock, Uid.
 */
public class CacheUtils {

    private static final String NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * defValue is returned when the key has never been set.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit writes to storage before it returns, so the value is there for the next read.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }
}
