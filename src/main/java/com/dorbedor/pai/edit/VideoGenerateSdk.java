/*
 * Exports the edited video to a new file and reports progress and the final result to Flutter.
 * startGenerate stores the Flutter result and sets the cut range from BaseEditSdk. It then applies
 * or clears the watermark and starts generation with this object as the editor's listener. The
 * editor then calls onGenerateProgress and onGenerateComplete. Completion, failure and
 * stopGenerate each answer generateVideoResult once and then null it, so a later callback does not
 * reply a second time.
 */
package com.dorbedor.pai.edit;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorbedor.pai.R;
import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.bean.VideoInfo;
import com.dorbedor.pai.util.BitmapUtils;
import com.dorbedor.pai.util.CoverUtils;
import com.dorbedor.pai.util.TLog;
import com.dorbedor.pai.util.VideoChecker;
import com.dorbedor.pai.util.VideoPathUtil;
import com.dorbedor.pai.util.WaterMarkUtils;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import io.flutter.plugin.common.MethodChannel;

/**
 * 描述：视频编辑完成，导出相关的工具类，支持水印，分辨率，
 */

public class VideoGenerateSdk implements TXVideoEditer.TXVideoGenerateListener {
    private static final String TAG = "VideoGenerateSdk";
    private final BaseEditSdk baseEditSdk;
    private final TXVideoEditer editer;

    //输出视频路径
    private String mVideoOutputPath;

    //当前状态
    private int mCurrentState;
    private MethodChannel.Result generateVideoResult;

    public VideoGenerateSdk(BaseEditSdk baseEditSdk, TXVideoEditer mTXVideoEditer) {
        this.baseEditSdk = baseEditSdk;
        this.editer = mTXVideoEditer;
    }

    /**
     * 开始导出
     */
    public void startGenerate(int resolution, boolean enableWatermark, MethodChannel.Result result) {
        // Replaces any earlier pending result, so only the latest caller is answered.
        this.generateVideoResult = result;
        this.mCurrentState = 8;
        //设置好具体的导出玩意
        this.mVideoOutputPath = VideoPathUtil.generateVideoPath();
        TLog.i(TAG, "startGenerate mVideoOutputPath:" + this.mVideoOutputPath);
        //设置开始和结束的位置，
        long cutterStartTime = this.baseEditSdk.getCutterStartTime();
        long cutterEndTime = this.baseEditSdk.getCutterEndTime();
        //设置要截取的区间
        editer.setCutFromTime(cutterStartTime, cutterEndTime);
        //设置生成的监听器
        this.editer.setVideoGenerateListener(this);
        if (enableWatermark) {
            //添加水印
            addWaterGlobalMark(resolution);
        } else {
            //删除水印
            clearWaterGlobalMark();
        }

        //开始生成视频
        int checkVideoResolution = VideoChecker.checkVideoResolution(resolution);
        this.editer.generateVideo(checkVideoResolution, this.mVideoOutputPath);
    }


    /****************************************
     水印相关的功能
     *************************************/
    /**
     * 设置水印
     */
    private void addWaterGlobalMark(int resolution) {
        // The watermark image comes from a bundled drawable, and its rect depends on the
        // resolution.
        Bitmap waterMarkBitmap = BitmapUtils.decodeResourceToBitmap(R.drawable.ic_water_mark);
        //水印位置
        TXVideoEditConstants.TXRect rect = WaterMarkUtils.getWaterGlobalMarkTXRect(resolution);
        //设置水印
        this.editer.setWaterMark(waterMarkBitmap, rect);
    }

    /**
     * 删除水印
     */
    private void clearWaterGlobalMark() {
        if (this.editer != null) {
            // Clearing passes a null bitmap with a small rect at the origin, width 0.1.
            TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
            rect.width = 0.1f;
            rect.x = 0f;
            rect.y = 0f;
            this.editer.setWaterMark(null, rect);
        }
    }

    /**
     * 取消生成
     */
    public void stopGenerate() {
        // Cancels the editor and detaches the listener, so later progress or completion events no
        // longer reach this object.
        if (editer != null) {
            editer.cancel();
            editer.setVideoGenerateListener(null);
        }

        mCurrentState = 0;
        // A pending Flutter call gets failure -7, and nulling it prevents a second reply.
        if (generateVideoResult != null) {
            generateVideoResult.success(CommonResult.fail(-7, "取消合成视频"));
            generateVideoResult = null;
        }
    }

    @Override
    public void onGenerateProgress(float progress) {
        // Progress arrives as a fraction and is scaled to a whole percent by truncation; for
        // example, 0.457 becomes 45.
        final int value = (int) (progress * 100);
        TLog.i(TAG, "onGenerateProgress progress = " + value);
        if (this.baseEditSdk != null && this.baseEditSdk.methodCallHandler != null) {
            this.baseEditSdk.methodCallHandler.onGenerateProgress(value);
        }
    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
        TLog.i(TAG, "onGenerateComplete:" + result.retCode + "    " + result.descMsg);
        //隐藏水印，都设置为空白
        clearWaterGlobalMark();

        int retCode = result.retCode;
        // A retCode of 0 is success. Any other value answers with -6 and the editor's message, or
        // a default text when that message is empty.
        if (retCode == 0) {
            //获取视频详细信息
            CoverUtils.getVideoDetailInfo(mVideoOutputPath, true, new CoverUtils.IVideoInfoListener() {
                @Override
                public void onVideoInfoPath(VideoInfo videoInfo) {
                    // When the page is already closed, no reply is sent from here.
                    if (baseEditSdk == null || baseEditSdk.isDispose) {
                        TLog.e(TAG, "onGenerateComplete 获取视频详情过程中,页面已经关闭");
                        return;
                    }
                    CommonResult commonResult;
                    if (videoInfo.isSuccess) {
                        commonResult = CommonResult.success()
                                .data("path", videoInfo.videoPath)
                                .data("duration", videoInfo.duration)
                                .data("coverImagePath", videoInfo.coverPath)
                                .data("width", videoInfo.width)
                                .data("height", videoInfo.height);
                    } else {
                        // Even when the details cannot be read, the output path is returned with
                        // code -6, since the file itself was produced.
                        commonResult = CommonResult.fail(-6, "视频生成成功,获取视频详细信息失败")
                                .data("path", mVideoOutputPath);

                    }
                    if (generateVideoResult != null) {
                        generateVideoResult.success(commonResult);
                        generateVideoResult = null;
                    }

                }
            });
        } else {//失败
            if (generateVideoResult != null) {
                String failMsg = TextUtils.isEmpty(result.descMsg) ? "视频合成失败" : result.descMsg;
                generateVideoResult.success(CommonResult.fail(-6, failMsg));
                generateVideoResult = null;
            }
        }

    }
}
