/*
 * Plays a slideshow built from picture files, with a transition between pictures, through the
 * editor inherited from BaseEditSdk. initDataSource decodes the pictures on another thread and
 * hands them to the editor. It then applies the chosen transition and uses the resulting duration
 * as the play range, starting at 0. setTransition later swaps the transition, recomputes that
 * range and restarts playback. The isSetDataSourcing flag blocks overlapping initialisation and is
 * cleared again on the failure paths and at the end of setup.
 */
package com.dorbedor.pai.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.edit.param.ImageParams;
import com.dorbedor.pai.edit.view.VideoEditPreview;
import com.dorbedor.pai.handler.EditMethodCallHandlerImpl;
import com.dorbedor.pai.util.BitmapUtils;
import com.dorbedor.pai.util.PictureTransitionKit;
import com.dorbedor.pai.util.TLog;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * 描述：图片编辑sdk，支持添加字幕，动画字幕，过渡动画 播放
 */

public class PictureEditSdk extends BaseEditSdk {

    public PictureEditSdk(Context context, VideoEditPreview videoEditPreview, int previewRenderMode, EditMethodCallHandlerImpl methodCallHandler) {
        super(context, videoEditPreview, previewRenderMode, methodCallHandler);
    }

    @Override
    public void initDataSource(boolean isAutoPlay, MethodChannel.Result result) {
        // A disposed instance ignores the call.
        if (isDispose) {
            TLog.e(TAG, "initDataSource,页面已经关闭");
            return;
        }
        // A second call while decoding is still in progress gets failure -12 and does not start
        // another decode.
        if (isSetDataSourcing) {
            TLog.e(TAG, "initDataSource,isSetDataSourcing不能重复初始化");
            result.success(CommonResult.fail(-12, "重复初始化"));
            return;
        }
        isSetDataSourcing = true;
        long startTime = System.currentTimeMillis();
        ImageParams imageParams = (ImageParams) this.params;
        if (imageParams == null || !imageParams.checkParams()) {
            isSetDataSourcing = false;
            result.success(CommonResult.fail(-8, "图片参数错误"));
            return;
        }
        TLog.i(TAG, "setInputPictureList:" + imageParams.toString());
        //先触发停止
        this.stopPlay(null);
        // Decoding is asynchronous. The listener below finishes the setup, so result is answered
        // from the callback and not from this method.
        BitmapUtils.decodeFileToBitmapInThread(imageParams.getPaths(), new BitmapUtils.IBitmapListener() {
            @Override
            public void onBitmapList(List<Bitmap> bitmaps) {
                // The page may close while decoding is under way, so disposal is checked again and
                // the unused bitmaps are recycled.
                if (isDispose) {
                    TLog.e(TAG, "initTransition 获取bitmap List过程中,页面已经关闭");
                    recycle(bitmaps);
                    return;
                }
                // Fewer than three decoded pictures counts as a failure; the decoded ones are
                // recycled, as the SDK never gets them.
                if (bitmaps == null || bitmaps.size() < 3) {
                    recycle(bitmaps);
                    isSetDataSourcing = false;
                    result.success(CommonResult.fail(-9, "图片获取失败"));
                    return;
                }
                int setPictureListResult = PictureTransitionKit.setPictureList(mTXVideoEditer, bitmaps);
                // A return of -1 means the editor did not take the pictures; they are recycled and
                // failure -3 is returned.
                if (setPictureListResult == -1) {
                    TLog.e(TAG, "initTransition 图片设置转场动画失败");
                    recycle(bitmaps);
                    isSetDataSourcing = false;
                    result.success(CommonResult.fail(-3, "图片异常，结束编辑"));
                    return;
                }
                int transitionType = imageParams.transitionType;
                // The transition decides the slideshow length. For example, a returned duration of
                // 12000 gives a play range of 0 to 12000 and an mCutterDuration of 12000.
                long duration = PictureTransitionKit.pictureTransition(mTXVideoEditer, transitionType);
                TLog.i(TAG, "initTransition 视频时长duration:" + duration);
                //播放时间范围
                mCutterStartTime = 0;
                mCutterEndTime = duration;
                mCutterDuration = mCutterEndTime - mCutterStartTime;
                // Layout and effect data are set up only after the play range is known.
                initPlayerLayout();
                //效果
                initEffectData();

                if (isAutoPlay) {
                    startPlay(null);
                }
                long endTime = System.currentTimeMillis();
                TLog.i(TAG, "图片编辑 initDataSource 方法耗时:" + (endTime - startTime) + "ms");
                callbackPlayStatus(result);
                isSetDataSourcing = false;
            }
        });

    }


    /**
     * 设置图片转场类型
     */
    public void setTransition(final int transitionType, MethodChannel.Result result) {
        TLog.i(TAG, "setTransition:" + transitionType);
        if (mTXVideoEditer != null) {
            ImageParams imageParams = (ImageParams) this.params;
            // The requested type goes through checkTransition before it is stored, so the duration
            // is computed with the checked type.
            imageParams.transitionType = PictureTransitionKit.checkTransition(transitionType);
            long duration = PictureTransitionKit.pictureTransition(mTXVideoEditer, imageParams.transitionType);
            TLog.i(TAG, "setTransition 视频时长duration:" + duration);
            mCutterStartTime = 0;
            mCutterEndTime = duration;
            mCutterDuration = mCutterEndTime - mCutterStartTime;
            // Restarts so playback uses the new transition and range.
            restartPlay(null);
        }
        // Play status is reported even when the editor is null and nothing changed.
        callbackPlayStatus(result);
    }

    /**
     * Recycles decoded pictures that never reach the SDK.
     */
    private static void recycle(List<Bitmap> bitmaps) {
        // Accepts a null or empty list, and skips null entries and bitmaps that are already
        // recycled.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
