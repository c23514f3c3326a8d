// Stand-in for Tencent ttpic's VideoPrefsUtil (not served): whether stickers play their sound.
package com.tencent.ttpic.openapi.util;

public class VideoPrefsUtil {
    private static volatile boolean sMaterialMute;

    public static void setMaterialMute(boolean mute) { sMaterialMute = mute; }
}
