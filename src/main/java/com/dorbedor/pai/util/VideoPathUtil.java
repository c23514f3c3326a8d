/*
 * Builds output paths under the app's private files directory and picks each video bean's path or
 * URI by platform version; generateVideoPath uses the same naming as recording.
 */
package com.dorbedor.pai.util;

import android.os.Build;

import com.dorbedor.pai.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频文件路径
 */
public class VideoPathUtil {
    private static final String VIDEO_DIR = "video";

    /**
     * 录制输出路径：应用私有目录 video/ 下以时间命名的 .mp4
     */
    public static String getCustomVideoOutputPath() {
        File dir = new File(UGCKit.getAppContext().getFilesDir(), VIDEO_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Millisecond timestamps keep names apart, but two calls within the same millisecond
        // return the same path.
        return new File(dir, "TXUGC_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * 编辑导出和视频合成的输出路径
     */
    public static String generateVideoPath() {
        return getCustomVideoOutputPath();
    }

    /**
     * Android Q 及以上取 uri，以下取文件路径
     */
    public static List<String> getPathsForVideoBeans(List<VideoBean> videoBeans) {
        List<String> paths = new ArrayList<>();
        for (VideoBean videoBean : videoBeans) {
            // One entry per bean, in order; on Q and above a bean without a uri contributes null.
            paths.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? videoBean.uri : videoBean.path);
        }
        return paths;
    }
}
