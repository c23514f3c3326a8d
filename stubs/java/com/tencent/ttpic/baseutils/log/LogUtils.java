// Stand-in for ttpic's LogUtils (not served): the error log goes to logcat.
package com.tencent.ttpic.baseutils.log;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
