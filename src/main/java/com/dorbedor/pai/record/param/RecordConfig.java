/*
 * Recording configuration that is mostly fixed, with final fields for bitrate, frame rate, GOP and
 * quality. Only durations, camera side and touch focus can be changed. obtainTXUGCCustomConfig
 * maps a subset of these onto the SDK's custom config.
 */
package com.dorbedor.pai.record.param;

import com.tencent.ugc.TXRecordCommon;

public class RecordConfig {
    /**
     * 视频编辑
     */
    public final boolean mIsNeedEdit = true;
    /**
     * 投稿压缩视频的码率，取值范围：2000-12000kbps，建议选中值：6500kbps
     */
    public final int mVideoBitrate = 6500;
    /**
     * 设置App默认方向
     * 取值如下：
     * TXLiveConstants#VIDEO_ANGLE_HOME_RIGHT 表示Home键在右边
     * TXLiveConstants#VIDEO_ANGLE_HOME_BOTTOM 表示Home键在下面
     * TXLiveConstants#VIDEO_ANGLE_HOME_LEFT 表示Home键在左边
     * TXLiveConstants#VIDEO_ANGLE_HOME_TOP 表示Home键在上面
     */
    public final int mHomeOrientation = 1;

    /**
     * 视频预览渲染的方向，取值为TXLiveConstants.RENDER_ROTATION_*
     * <p>
     * 录制的视频分辨率是V_EXACT_FIXED，需要在fixedVideoAspectRatio中设置横屏或者竖屏
     * 其他分辨率可以不设置
     */
    public final int mRenderRotation = 0;

    /**
     * 录制的视频分辨率
     */
    public final int mResolution = 1;

    public final int mRecordMode = 2;

    /**
     * 设置录制帧率，取值范围为5-30，建议选中值：20
     */
    public final int mFPS = 20;

    /**
     * 录制速度
     * <p>
     * 取值如下：
     * SPEED_MODE_SLOWEST = 5;  极慢
     * SPEED_MODE_SLOW = 4;  //慢
     * SPEED_MODE_NORMAL = 3;  //正常
     * SPEED_MODE_FAST = 2;  //快
     * SPEED_MODE_FASTEST = 1;  //极快
     */
    public final int mRecordSpeed = 2;
    /**
     * 设置关键帧间隔，单位：秒，取值范围为3-5，建议选中值：3
     */
    public final int mGOP = 3;

    /**
     * 长宽比
     * 取值如下：
     * VIDEO_ASPECT_RATIO_9_16；//实际编码输出分辨率为9:16，即CJVideoQuality.V_540_960（720 * 1280）
     * VIDEO_ASPECT_RATIO_3_4；//实际编码输出分辨率为3:4，即CJVideoQuality.V_360_640（480 * 640）
     * VIDEO_ASPECT_RATIO_16_9；//实际编码输出分辨率为16:9，即CJVideoQuality.V_1080_1920（1080 * 1920）
     * VIDEO_ASPECT_RATIO_1_1；//实际编码输出分辨率为1:1，即CJVideoQuality.V_540_540（720 * 720）
     * VIDEO_ASPECT_RATIO_2_3；//实际编码输出分辨率为2:3，即CJVideoQuality.V_360_540（480 * 720）
     */
    public final int mAspectRatio = 0;

    /**
     * 设置视频质量
     * 取值如下：
     * VIDEO_QUALITY_HIGH_DEFINITION //高清
     * VIDEO_QUALITY_STANDARD_DEFINITION // 标清
     * VIDEO_QUALITY_LOW_DEFINITION // 普通
     */
    public final int mQuality = 1;

    /**
     * 最短录制时间，单位：毫秒
     */
    public int mMinDuration = 3000;
    /**
     * 最大录制时间，单位：毫秒
     */
    public int mMaxDuration = 60000;


    /**
     * true表示默认打开前置摄像头 , false表示默认打开后置摄像头
     */
    public boolean mFrontCamera = true;

    /**
     * 开启点击屏幕聚焦功能
     */
    public boolean mTouchFocus = true;

    /**
     * Copies resolution, bitrate, GOP, FPS, camera, focus and edit flag directly. The orientation,
     * render rotation, record mode, speed, aspect ratio and quality fields are not part of the
     * returned config.
     */
    public TXRecordCommon.TXUGCCustomConfig obtainTXUGCCustomConfig() {
        TXRecordCommon.TXUGCCustomConfig customConfig = new TXRecordCommon.TXUGCCustomConfig();
        customConfig.videoResolution = mResolution;
        // The minimum is lowered by 2000 ms and clamped at 0. For example, 3000 gives 1000, and
        // 1500 gives max(-500, 0) = 0.
        customConfig.minDuration = Math.max(mMinDuration - 2000, 0);
        // The default of 60000 becomes 70000 here.
        customConfig.maxDuration = mMaxDuration + 10000;//预留10秒
        customConfig.videoBitrate = mVideoBitrate;
        customConfig.videoGop = mGOP;
        customConfig.videoFps = mFPS;
        customConfig.isFront = mFrontCamera;
        customConfig.touchFocus = mTouchFocus;
        customConfig.needEdit = mIsNeedEdit;
        return customConfig;
    }
}
