package com.dorsabex.yuanyintang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for the player and the circle posts.
 */
public class TimeUtils {

    /**
     * 毫秒转为 分:秒，如 3:07
     */
    public static String timeUtil(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.CHINA, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 时间戳（秒）转为中文日期，如 2026年12月17日 08:30
     */
    public static String timestampToDateChn(long seconds) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
