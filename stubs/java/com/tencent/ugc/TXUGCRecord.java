// Stand-in for Tencent UGC's TXUGCRecord (not served): camera, encoder and BGM player are not
// available, so preview and BGM only keep their settings. No licence is set, so startRecord
// answers as a licence server that always refuses (-5) and no clip is ever recorded.
package com.tencent.ugc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

public class TXUGCRecord {
    public static final int START_RECORD_ERR_LICENCE_VERIFICATION_FAILED = -5;
    private static TXUGCRecord sInstance;

    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private final TXUGCPartsManager mPartsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener mListener;
    private TXRecordCommon.TXUGCCustomConfig mConfig;
    private TXCloudVideoView mPreviewView;
    private float mMicVolume = 1;
    private int mRecordSpeed, mHomeOrientation, mRenderRotation, mAspectRatio;
    private String mBGMPath;
    private boolean mBGMPlaying;

    private TXUGCRecord() {
    }

    /**
     * The context is ignored here, while the SDK keeps it to reach the camera and microphone.
     */
    public static synchronized TXUGCRecord getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TXUGCRecord();
        }
        return sInstance;
    }

    public TXBeautyManager getBeautyManager() { return mBeautyManager; }
    public TXUGCPartsManager getPartsManager() { return mPartsManager; }
    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) { mListener = listener; }
    /**
     * These values are only stored and nothing reads them, while the SDK applies them to capture
     * and encoding.
     */
    public void setMicVolume(float volume) { mMicVolume = volume; }
    public void setRecordSpeed(int speed) { mRecordSpeed = speed; }
    public void setHomeOrientation(int orientation) { mHomeOrientation = orientation; }
    public void setRenderRotation(int rotation) { mRenderRotation = rotation; }
    public void setAspectRatio(int ratio) { mAspectRatio = ratio; }

    public void startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        mConfig = config;
        mPreviewView = view;
    }

    public void stopCameraPreview() {
        mPreviewView = null;
    }

    /**
     * Only the stored config flag changes, and nothing at all happens before a preview has been
     * started.
     */
    public void switchCamera(boolean isFront) {
        if (mConfig != null) {
            mConfig.isFront = isFront;
        }
    }

    public void setFocusPosition(float x, float y) {
        // 无摄像头，无处对焦
    }

    /**
     * 未设置 licence：校验总是失败
     */
    public int startRecord(String videoFilePath, String coverPath) {
        return START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
    }

    public void pauseRecord() {
        // 录制从未开始，没有进行中的片段
    }

    public void resumeRecord() {
        // 同上
    }

    /**
     * 结束录制：在主线程回调 onRecordComplete；没有片段时失败
     */
    public void stopRecord() {
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        // The clip list is never filled, so this always takes the failure branch with retCode -1,
        // whereas the SDK joins the recorded clips into one video.
        List<String> paths = mPartsManager.getPartsPathList();
        if (paths.isEmpty()) {
            result.retCode = -1;
            result.descMsg = "没有录制片段";
        } else {
            result.videoPath = paths.get(paths.size() - 1);
        }
        final TXRecordCommon.ITXVideoRecordListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRecordComplete(result));
        }
    }

    /**
     * @return 背景音乐时长(ms)，读不出时 -1
     */
    public int setBGM(String path) {
        mBGMPath = path;
        mBGMPlaying = false;
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void playBGMFromTime(int startTime, int endTime) { mBGMPlaying = mBGMPath != null; }
    public void pauseBGM() { mBGMPlaying = false; }
    public void resumeBGM() { mBGMPlaying = mBGMPath != null; }
    public void stopBGM() { mBGMPlaying = false; }

    public void release() {
        stopBGM();
        stopCameraPreview();
    }
}
