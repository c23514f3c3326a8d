/*
 * Routes the video module's logs to logcat: d and i check the static flag on every call, while w
 * and e never check it.
 */
package com.dorbedor.pai.util;

import android.util.Log;

/**
 * 短视频模块日志：按级别输出到 logcat，关闭控制台日志后只输出 warn 及以上。
 */
public class TLog {
    /*是否输出控制台日志(由 UGCKit.init 设置)*/
    static boolean sConsoleEnabled = true;

    public static void d(String tag, String msg) {
        if (sConsoleEnabled) {
            // String.valueOf prints a null msg as the text null instead of passing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sConsoleEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
