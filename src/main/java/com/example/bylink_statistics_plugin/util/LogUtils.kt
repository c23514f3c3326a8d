/*
 * Thin wrappers that pass the plugin's info and warning messages straight to android.util.Log.
 */
package com.example.bylink_statistics_plugin.util

import android.util.Log

/**
 * 插件日志输出到 logcat
 */
object LogUtils {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
