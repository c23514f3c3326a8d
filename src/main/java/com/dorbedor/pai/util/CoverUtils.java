/*
 * Reads a video's duration and size with MediaMetadataRetriever on a new thread. When asked, it
 * also writes the first decoded frame as a JPEG next to the video. readVideoInfo fills a VideoInfo
 * step by step and stops at the first exception, keeping whatever fields were already set.
 * isSuccess is then derived from those fields, not from the exception, and getVideoDetailInfo
 * posts the VideoInfo to the main looper on failure too.
 */
package com.dorbedor.pai.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.dorbedor.pai.bean.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 视频详情：时长、宽高，需要时取首帧保存为封面
 */
public class CoverUtils {
    private static final String TAG = "CoverUtils";

    public interface IVideoInfoListener {
        void onVideoInfoPath(VideoInfo videoInfo);
    }

    /**
     * 在工作线程读取，主线程回调。读不到时长(或要封面却取不到首帧)时 isSuccess 为 false
     */
    public static void getVideoDetailInfo(final String videoPath, final boolean isNeedCover, final IVideoInfoListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VideoInfo videoInfo = readVideoInfo(videoPath, isNeedCover);
                TLog.i(TAG, videoInfo.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoInfoPath(videoInfo);
                    }
                });
            }
        }).start();
    }

    private static VideoInfo readVideoInfo(String videoPath, boolean isNeedCover) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoPath = videoPath;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Missing metadata makes extractMetadata return null and parseLong throw, which jumps
            // to the catch with duration left unset.
            videoInfo.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoInfo.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoInfo.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (isNeedCover) {
                // Asks for a frame at or near time zero; with the default option that is the
                // nearest sync frame.
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    // The cover path is the video path plus .jpg, so /x/a.mp4 gives /x/a.mp4.jpg
                    // and overwrites any earlier cover for the same video.
                    File cover = new File(videoPath + ".jpg");
                    OutputStream out = new FileOutputStream(cover);
                    try {
                        // Quality 90 on the 0–100 JPEG scale; the finally block closes the file
                        // even if compress throws.
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    videoInfo.coverPath = cover.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            TLog.e(TAG, "readVideoInfo " + videoPath + ":" + e);
        } finally {
            try {
                // Released in finally so the retriever is freed on both paths; its own failure is
                // ignored so it cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Example: a duration of 3000 with isNeedCover false succeeds, but the same video with
        // isNeedCover true and no decoded frame has a null coverPath and fails.
        videoInfo.isSuccess = videoInfo.duration > 0 && (!isNeedCover || videoInfo.coverPath != null);
        return videoInfo;
    }
}
