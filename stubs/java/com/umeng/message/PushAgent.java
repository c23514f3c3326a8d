// Stand-in for the Umeng push SDK (not served): keeps and logs what it is given; register answers
// a device token of its own, derived from the app and the device.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent sInstance;
    private final Context context;
    private String appKey;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void setAppKeyAndSecret(String appKey, String appSecret) {
        this.appKey = appKey;
        Log.i(TAG, "appKey = " + appKey);
    }

    public void register(IUmengRegisterCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + ":" + appKey + ":" + androidId;
        callback.onSuccess(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
    }

    public void onAppStart() {
        Log.i(TAG, "onAppStart");
    }
}
