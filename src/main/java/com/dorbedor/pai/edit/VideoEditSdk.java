/*
 * Loads one video file into the editor inherited from BaseEditSdk and prepares its preview.
 * initDataSource takes the video's full duration as the play range starting at 0 and sets the
 * path. It then sets up layout and effects, optionally starts playback and answers result with the
 * play status. A call made while isSetDataSourcing is set gets failure -12.
 */
package com.dorbedor.pai.edit;

import android.content.Context;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.edit.param.VideoParams;
import com.dorbedor.pai.edit.view.VideoEditPreview;
import com.dorbedor.pai.handler.EditMethodCallHandlerImpl;
import com.dorbedor.pai.util.TLog;

import io.flutter.plugin.common.MethodChannel;

/**
 * 描述：视频编辑sdk，支持视频截取 滤镜 音乐播放
 */

public class VideoEditSdk extends BaseEditSdk {

    public VideoEditSdk(Context context, VideoEditPreview videoEditPreview, int previewRenderMode, EditMethodCallHandlerImpl methodCallHandler) {
        super(context, videoEditPreview, previewRenderMode, methodCallHandler);
    }


    @Override
    public void initDataSource(boolean isAutoPlay, MethodChannel.Result result) {
        if (isSetDataSourcing) {
            TLog.e(TAG, "initDataSource,isSetDataSourcing不能重复初始化");
            result.success(CommonResult.fail(-12, "重复初始化"));
            return;
        }
        isSetDataSourcing = true;
        long startTime = System.currentTimeMillis();
        VideoParams videoParams = (VideoParams) this.params;
        if (videoParams == null || !videoParams.checkParams()) {
            isSetDataSourcing = false;
            result.success(CommonResult.fail(-8, "视频参数错误"));
            return;
        }
        TLog.i(TAG, "视频时长:" + videoParams.videoBean.duration);
        //视频播放范围时长
        mCutterStartTime = 0;
        // The whole video is the initial range; for example, a duration of 15000 gives start 0,
        // end 15000 and duration 15000.
        mCutterEndTime = videoParams.videoBean.duration;
        mCutterDuration = mCutterEndTime - mCutterStartTime;

        // Playback is stopped before the video path changes.
        this.stopPlay(null);
        mTXVideoEditer.setVideoPath(videoParams.getPath());

        initPlayerLayout();
        initEffectData();

        if (isAutoPlay) {
            startPlay(null);
        }
        long endTime = System.currentTimeMillis();
        TLog.i(TAG, "视频编辑 initDataSource 方法耗时:" + (endTime - startTime) + "ms");
        callbackPlayStatus(result);
        isSetDataSourcing = false;
    }


}
