/*
 * Composition parameters for editing a single video: one VideoBean on top of the shared settings.
 * getPath picks the uri on Android 10 and later and the file path otherwise, and checkParams
 * validates against that choice.
 */
package com.dorbedor.pai.edit.param;

import android.os.Build;
import android.text.TextUtils;

import com.dorbedor.pai.bean.VideoBean;

/**
 * 合成参数
 */
public class VideoParams extends BaseParams {
    public VideoBean videoBean;

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public void setVideoBean(VideoBean videoBean) {
        this.videoBean = videoBean;
    }

    @Override
    public boolean checkParams() {
        // The null test comes first, so getPath never runs on a missing bean. A bean with an empty
        // source string for this Android version, or with a duration of 0, is rejected.
        return videoBean != null && !TextUtils.isEmpty(getPath()) && videoBean.duration > 0;
    }


    @Override
    public String toString() {
        return "VideoParams{" +
                ", bgmPath='" + bgmPath + '\'' +
                ", effectType=" + effectType +
                ", volume=" + volume +
                ", micVolume=" + micVolume +
                '}';
    }

    /**
     * This reads videoBean without a null check, so callers need a bean set first.
     */
    public String getPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return videoBean.uri;
        } else {
            return videoBean.path;
        }
    }
}
