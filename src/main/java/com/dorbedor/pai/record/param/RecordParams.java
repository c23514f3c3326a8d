/*
 * Collects recording options with getters and setters. The obtain methods split them into the
 * separate RecordConfig, BeautyParams and MusicInfo objects. toString dumps all nine fields for
 * logging.
 */
package com.dorbedor.pai.record.param;

import com.dorbedor.pai.util.StaticFilterUtils;

public class RecordParams {
    ////////////////////// 录制配置 ////////////////////////
    /**
     * 最短录制时间，单位：毫秒
     */
    private int minDuration = 3000;
    /**
     * 最大录制时间，单位：毫秒
     */
    private int maxDuration = 60000;

    /**
     * true表示默认打开前置摄像头 , false表示默认打开后置摄像头
     */
    private boolean frontCamera = true;

    /**
     * 开启点击屏幕聚焦功能
     */
    private boolean touchFocus = true;

    ////////////////////// 音乐配置 ////////////////////////
    /**麦克风音量大小*/
    private float micVolume = 2;

    /**
     * Stays null until set, in which case obtainMusicParams yields a MusicInfo with a null path.
     */
    private String bgmPath;
    /////////////////////  美颜配置 ////////////////////////

    /**
     * 美颜等级 取值0～9
     */
    private int beautyLevel = 4;

    ////////////////////  动效设置   ////////////////////////
    /**
     * 动效路径
     */
    private String propPath;

    ////////////////////  滤镜效果   ////////////////////////
    /**
     * 滤镜效果
     */
    private int filterType = StaticFilterUtils.STATIC_FILTER_TYPE_NONE;


    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isTouchFocus() {
        return touchFocus;
    }

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public void setBeautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public String getPropPath() {
        return propPath;
    }

    public void setPropPath(String propPath) {
        this.propPath = propPath;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Copies only the four mutable fields. Everything else in RecordConfig keeps its final value,
     * so min 3000 here ends up as 1000 in the SDK config.
     */
    public RecordConfig obtainRecordConfig() {
        RecordConfig recordConfig = new RecordConfig();
        recordConfig.mMinDuration = minDuration;
        recordConfig.mMaxDuration = maxDuration;
        recordConfig.mFrontCamera = frontCamera;
        recordConfig.mTouchFocus = touchFocus;
        return recordConfig;
    }

    public float getMicVolume() {
        return micVolume;
    }

    public void setMicVolume(float micVolume) {
        this.micVolume = micVolume;
    }

    /**
     * Sets only beauty level, motion path and filter type. Every other BeautyParams field, such as
     * mWhiteLevel = 1, keeps its default.
     */
    public BeautyParams obtainBeautyParams() {
        BeautyParams beautyParams = new BeautyParams();
        beautyParams.mBeautyLevel = beautyLevel;
        beautyParams.mMotionTmplPath = propPath;
        beautyParams.mFilterType = filterType;
        return beautyParams;
    }

    /**
     * Only the path is carried over. startTime stays 0 and bgmVolume stays 1, while endTime and
     * duration are left at 0. micVolume goes into none of the obtain methods.
     */
    public MusicInfo obtainMusicParams() {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.path = bgmPath;

        return musicInfo;
    }

    @Override
    public String toString() {
        return "RecordParams{" +
                "minDuration=" + minDuration +
                ", maxDuration=" + maxDuration +
                ", frontCamera=" + frontCamera +
                ", touchFocus=" + touchFocus +
                ", bgmPath='" + bgmPath + '\'' +
                ", propPath='" + propPath + '\'' +
                ", beautyLevel=" + beautyLevel +
                ", filterType=" + filterType +
                ", micVolume=" + micVolume +
                '}';
    }

    /**
     * Returns true for any field values.
     */
    public boolean checkParams() {
        return true;
    }
}
