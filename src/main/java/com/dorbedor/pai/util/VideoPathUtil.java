package com.dorbedor.pai.util;

import java.io.File;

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
        return new File(dir, "TXUGC_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
