/*
 * Holds the application context for the util classes and sets TLog's console flag; getAppContext
 * returns null until init runs.
 */
package com.dorbedor.pai.util;

import android.content.Context;

/**
 * 短视频模块入口：保存应用 Context，设置日志输出。
 */
public class UGCKit {
    private static Context sAppContext;

    public static void init(Context context, boolean isConsoleEnabled) {
        sAppContext = context.getApplicationContext();
        TLog.sConsoleEnabled = isConsoleEnabled;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
