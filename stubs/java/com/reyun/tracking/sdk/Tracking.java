// Stand-in for the Reyun tracking SDK (not served): keeps and logs what it is given.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {
    private static final String TAG = "Tracking";
    private static String sAppKey;
    private static String sChannelId;
    private static boolean sDebugMode;
    private static String sAccountId;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        sAppKey = appKey;
        sChannelId = channelId;
        Log.i(TAG, "init appKey = " + appKey + " channelId = " + channelId);
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
        Log.i(TAG, "debugMode = " + debugMode);
    }

    /**
     * Only stored and logged here; the Reyun SDK reports login and registration events to its
     * servers.
     */
    public static void setLoginSuccessBusiness(String accountId) {
        sAccountId = accountId;
        Log.i(TAG, "login " + accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        sAccountId = accountId;
        Log.i(TAG, "register " + accountId);
    }
}
