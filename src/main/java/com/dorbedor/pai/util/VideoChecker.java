/*
 * Checks a list of videos for a readable duration and clamps resolution codes into the known
 * range. isVideoDamaged gets each bean's path or URI according to the platform version and stops
 * at the first video it cannot read.
 */
package com.dorbedor.pai.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.dorbedor.pai.bean.VideoBean;

import java.util.List;

/**
 * 视频检查
 */
public class VideoChecker {
    private static final String TAG = "VideoChecker";
    /*0:360P 1:480P 2:540P 3:720P 4:1080P*/
    private static final int RESOLUTION_540P = 2;
    private static final int RESOLUTION_1080P = 4;

    /**
     * 有一个视频读不出时长就算损坏
     */
    public static boolean isVideoDamaged(Context context, List<VideoBean> videoBeans) {
        for (String path : VideoPathUtil.getPathsForVideoBeans(videoBeans)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                Uri uri = Uri.parse(path);
                // A string without a scheme is a file path; on Android Q and above
                // getPathsForVideoBeans gives URIs, which need the context-based setDataSource.
                if (uri.getScheme() == null) {
                    retriever.setDataSource(path);
                } else {
                    retriever.setDataSource(context, uri);
                }
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // An empty or zero duration counts as damaged, just like an exception. An empty
                // list returns false.
                if (TextUtils.isEmpty(duration) || Long.parseLong(duration) <= 0) {
                    TLog.e(TAG, "isVideoDamaged 没有时长:" + path);
                    return true;
                }
            } catch (Exception e) {
                TLog.e(TAG, "isVideoDamaged " + path + ":" + e);
                return true;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * 不认识的分辨率按 540P
     */
    public static int checkVideoResolution(int videoResolution) {
        // Example: 4 stays 1080P, while -1 or 5 become 2, which is 540P.
        return videoResolution >= 0 && videoResolution <= RESOLUTION_1080P ? videoResolution : RESOLUTION_540P;
    }
}
