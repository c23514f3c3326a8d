package com.qw.dorbedor.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具：按级别输出到 logcat，低于 sLevel 的日志不输出，默认输出 debug 及以上。
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "Dorbedor";
    /*当前输出的最低级别*/
    public static int sLevel = Log.DEBUG;

    private static void print(int level, String tag, String msg) {
        if (level >= sLevel) {
            Log.println(level, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }
}
