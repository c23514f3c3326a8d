// Stand-in for Tencent ttpic's AudioDataManager (not served): the sticker audio's microphone
// permission, asked again after each reset.
package com.tencent.ttpic.audio;

public class AudioDataManager {
    private static final AudioDataManager INSTANCE = new AudioDataManager();
    private boolean mPermissionChecked;

    public static AudioDataManager getInstance() { return INSTANCE; }
    public void resetPermission() { mPermissionChecked = false; }
}
