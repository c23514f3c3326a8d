/*
 * Sends every level through one println helper, which substitutes a default tag for an empty or
 * null one.
 */
package com.qw.dorbedor.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具：按级别输出到 logcat。
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "Dorbedor";

    private static void print(int level, String tag, String msg) {
        // Log.println takes the numeric priority, so each public method only picks a constant from
        // Log.VERBOSE to Log.ERROR; String.valueOf turns a null message into the text null.
        Log.println(level, TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, String.valueOf(msg));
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
