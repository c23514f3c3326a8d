// Stand-in for the game SDK's TdkUtil (not served): a device id derived from the device's build.
package com.yiyou.gamesdk.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TdkUtil {
    public static String getDeviceId() {
        String seed = Build.BRAND + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
