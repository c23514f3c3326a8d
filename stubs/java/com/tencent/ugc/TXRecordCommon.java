// Stand-in for Tencent UGC's TXRecordCommon (not served): the recorder's listener, result and
// custom config types.
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    /**
     * Every field starts at 0 or false in this stub, while the SDK's config comes with preset
     * defaults such as the front camera and nonzero durations.
     */
    public static class TXUGCCustomConfig {
        public int videoResolution;
        public int minDuration;
        public int maxDuration;
        public int videoBitrate;
        public int videoGop;
        public int videoFps;
        public boolean isFront;
        public boolean touchFocus;
        public boolean needEdit;
    }
}
