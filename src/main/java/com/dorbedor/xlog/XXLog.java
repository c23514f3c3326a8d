/*
 * Offers static calls at five levels that pass the tag and message straight to the matching Mars
 * Log method. XLogWrapper picks which one to call from the level string.
 */
package com.dorbedor.xlog;

import com.tencent.mars.xlog.Log;

public class XXLog {

    public static void v(String aTag, String aMsg) {
        Log.v(aTag, aMsg);
    }

    public static void i(String aTag, String aMsg) {
        Log.i(aTag, aMsg);
    }

    public static void d(String aTag, String aMsg) {
        Log.d(aTag, aMsg);
    }

    public static void w(String aTag, String aMsg) {
        Log.w(aTag, aMsg);
    }

    public static void e(String aTag, String aMsg) {
        Log.e(aTag, aMsg);
    }

}
