/*
 * Static facade that forwards each call to the XLogWrapper singleton, naming the level with one
 * letter (v, d, i, w or e) and passing true as the first argument every time.
 */
package com.dorbedor.im.util;

import com.dorbedor.xlog.XLogWrapper;

public class IMLog {

    public static void v(String tag, String msg) {
        XLogWrapper.getInstance().printLog(true,"v", tag, msg);
    }

    public static void d(String tag, String msg) {
        XLogWrapper.getInstance().printLog(true,"d", tag, msg);
    }

    public static void i(String tag, String msg) {
        XLogWrapper.getInstance().printLog(true,"i", tag, msg);
    }

    public static void w(String tag, String msg) {
        XLogWrapper.getInstance().printLog(true,"w", tag, msg);
    }

    public static void e(String tag, String msg) {
        XLogWrapper.getInstance().printLog(true,"e", tag, msg);
    }
}
