/*
 * Wraps the TXUGCRecord recorder in a small state machine that Flutter method-channel calls drive.
 * initConfig resets the recorder and builds the beauty, music and config helpers, and
 * startCameraPreview opens the camera. startRecord, pauseRecord and stopRecord then move
 * mCurrentState between 2 (idle), 1 and 3 (recording) and 4 (paused). Every reply goes through
 * callbackAddCommonParams, which attaches the state and the capability flags. Stopping is
 * asynchronous: stopRecord and deleteLastPart park their Result in recordCompleteResult, and
 * onRecordComplete answers it later. After most state changes, callbackPausePointsList pushes the
 * cumulative part boundaries to the OnVideoRecordListener.
 */
package com.dorbedor.pai.record;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.interfaces.OnVideoRecordListener;
import com.dorbedor.pai.record.param.BeautyParams;
import com.dorbedor.pai.record.param.MusicInfo;
import com.dorbedor.pai.record.param.RecordConfig;
import com.dorbedor.pai.record.param.RecordParams;
import com.dorbedor.pai.util.TLog;
import com.dorbedor.pai.util.VideoPathUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.PartInfo;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Registered as the recorder's listener in initConfig and unregistered in releaseRecord, so the
 * three on* callbacks below follow the lifetime of one configured session.
 */
public class VideoRecordSdk implements TXRecordCommon.ITXVideoRecordListener {
    private static final String TAG = "VideoRecordSdk";
    // 录制SDK
    private final TXUGCRecord mRecordSDK;
    private final Context context;
    private final TXCloudVideoView layoutVideoView;
    private final OnVideoRecordListener onVideoRecordListener;
    /**
     * Null until the first initConfig; startCameraPreview refuses to run while this, musicManager
     * or recordConfig is null.
     */
    private BeautyImpl beautyImpl;
    private RecordMusicManager musicManager;

    /**
     * Built in initConfig; onRecordProgress reads mMaxDuration from it and switchCamera flips its
     * mFrontCamera flag.
     */
    private RecordConfig recordConfig;

    // 录制状态: 1 录制中, 2 未录制, 3 恢复录制, 4 暂停录制
    private int mCurrentState;
    /**
     * Set before the camera actually reports a frame; gates startRecord and setFocusPosition, and
     * is cleared by stopCameraPreview and releaseRecord.
     */
    private boolean mPreviewFlag = false;

    public VideoRecordSdk(Context context, TXCloudVideoView customCameraPreview,
                          OnVideoRecordListener onVideoRecordListener) {
        this.context = context;
        this.layoutVideoView = customCameraPreview;
        this.onVideoRecordListener = onVideoRecordListener;
        // All recorder calls in this class go through this one instance, which releaseRecord
        // resets rather than replaces.
        mRecordSDK = TXUGCRecord.getInstance(context);
        // Starting idle makes the first startRecord take the fresh-file branch instead of the
        // resume branch.
        mCurrentState = 2;
        TLog.d(TAG, "VideoRecordSdk 构造");
    }

    /**
     * 初始化配置各种参数
     *
     * @param params           相关参数
     * @param isPreview        是否开启预览
     * @param recordResult     回调结果
     */
    public void initConfig(RecordParams params, boolean isPreview,
                           MethodChannel.Result recordResult) {
        TLog.i(TAG, "initConfig:" + mCurrentState + "   params:" + (params != null ? params.toString() : "params is null error"));
        // A null or invalid params object answers -8 and leaves any current session untouched,
        // because the reset below has not run yet.
        if (params == null || !params.checkParams()) {
            callbackAddCommonParams(recordResult, CommonResult.fail(-8, "视频录制,初始化参数错误"));
            return;
        }

        long startConfigTime = System.currentTimeMillis();
        //1.先重置
        releaseRecord(null);
        //2.参数初始化
        recordConfig = params.obtainRecordConfig();
        //美颜参数
        BeautyParams beautyParams = params.obtainBeautyParams();
        beautyImpl = new BeautyImpl(context, beautyParams, mRecordSDK.getBeautyManager());
        beautyImpl.initBeautyParams();
        //音乐参数
        MusicInfo musicParams = params.obtainMusicParams();
        musicManager = new RecordMusicManager(mRecordSDK, musicParams);
        //初始化录制参数
        mRecordSDK.setVideoRecordListener(this);       //设置视频录制监听器
        mRecordSDK.setMicVolume(params.getMicVolume());    //设置麦克风音量

        TLog.i(TAG, "initConfig 耗时:" + (System.currentTimeMillis() - startConfigTime) + "ms");
        // With isPreview the reply comes from startCameraPreview; the reset has just cleared
        // mPreviewFlag, so preview really starts.
        if (isPreview) {
            startCameraPreview(recordResult);
        } else {
            callbackAddCommonParams(recordResult);
        }
    }

    /**
     * 开始预览
     *
     * @param recordResult 回调结果
     */
    public void startCameraPreview(MethodChannel.Result recordResult) {
        TLog.i(TAG, "startCameraPreview:" + mCurrentState);
        // A repeated call answers success without reapplying speed, orientation or aspect ratio,
        // so config changes need stopCameraPreview first.
        if (mPreviewFlag) {
            callbackAddCommonParams(recordResult);
            return;
        }

        // Catches a call made before initConfig has built the helpers.
        if (recordConfig == null || beautyImpl == null || musicManager == null) {
            callbackAddCommonParams(recordResult, CommonResult.fail(-8, "视频录制,预览参数错误"));
            return;
        }

        long startCameraPreviewTime = System.currentTimeMillis();
        //预览标志直接置为开启,不等待回调
        mPreviewFlag = true;
        //1.录制实体配置
        mRecordSDK.setRecordSpeed(recordConfig.mRecordSpeed);           //设置录制倍速
        mRecordSDK.setHomeOrientation(recordConfig.mHomeOrientation);   //首页方向
        mRecordSDK.setRenderRotation(recordConfig.mRenderRotation);     //渲染转向
        mRecordSDK.setAspectRatio(recordConfig.mAspectRatio);           //视频的宽高比

        TLog.i(TAG, "startCameraPreview setMethod耗时:" + (System.currentTimeMillis() - startCameraPreviewTime) + "ms");
        //2.开启预览
        mRecordSDK.startCameraCustomPreview(recordConfig.obtainTXUGCCustomConfig(), layoutVideoView);
        TLog.i(TAG, "startCameraPreview 总耗时:" + (System.currentTimeMillis() - startCameraPreviewTime) + "ms");
        callbackAddCommonParams(recordResult);
    }

    /**
     * 开始视频录制
     *
     * @param recordResult 回调结果
     */
    public void startRecord(MethodChannel.Result recordResult) {
        TLog.i(TAG, "startRecord mCurrentState:" + mCurrentState);
        if (!mPreviewFlag) {
            callbackAddCommonParams(recordResult, CommonResult.fail(-22, "录制前请先开启预览"));
            return;
        }

        // State 2 starts a new file, state 4 resumes the paused one, and states 1 or 3 only log
        // and still answer success.
        if (mCurrentState == 2) {
            String customVideoPath = VideoPathUtil.getCustomVideoOutputPath();
            // The cover path mirrors the video path with another extension, e.g. ".../v1.mp4"
            // gives ".../v1.jpg".
            String customCoverPath = customVideoPath.replace(".mp4", ".jpg");
            TLog.d(TAG, "startRecord customVideoPath:" + customVideoPath);
            TLog.d(TAG, "startRecord customCoverPath:" + customCoverPath);

            int startStatus = mRecordSDK.startRecord(customVideoPath, customCoverPath);
            // A non-zero start code maps to a fail code: -4 to -13, -1 to -14, -3 to -18, and -5
            // or any other code to -19. The state stays 2 and music is not started.
            if (startStatus != 0) {
                TLog.e(TAG, "startRecord 开启录制失败,retCode:" + startStatus);
                if (startStatus == -4) {
                    callbackAddCommonParams(recordResult, CommonResult.fail(-13, "别着急，画面还没出来"));
                } else if (startStatus == -1) {
                    callbackAddCommonParams(recordResult, CommonResult.fail(-14, "还有录制的任务没有结束"));
                } else if (startStatus == -3) {
                    callbackAddCommonParams(recordResult, CommonResult.fail(-18, "版本太低"));
                } else if (startStatus == -5) {
                    callbackAddCommonParams(recordResult, CommonResult.fail(-19, "licence校验失败"));
                } else {
                    callbackAddCommonParams(recordResult, CommonResult.fail(-19, "开启录制失败"));
                }
                return;
            }
            // Music starts only after the recorder has accepted the start, so a failed start
            // leaves the music idle.
            musicManager.startMusic();
            mCurrentState = 1;
        } else if (mCurrentState == 4) {
            TLog.i(TAG, "startRecord  resumeRecord");
            mRecordSDK.resumeRecord();
            musicManager.resumeMusic();
            mCurrentState = 3;
        } else {
            TLog.w(TAG, "startRecord 当前已经是录制状态,不用重复开启录制");
        }
        // Both the reply and the pause-point push are sent on all three branches, including the
        // already-recording one.
        callbackAddCommonParams(recordResult);
        callbackPausePointsList(false);
    }

    /**
     * 停止预览
     */
    public void stopCameraPreview(MethodChannel.Result recordResult) {
        TLog.d(TAG, "stopCameraPreview mCurrentState:" + mCurrentState + "    mPreviewFlag:" + mPreviewFlag);
        // After this, startRecord fails with -22 until preview is started again.
        if (mPreviewFlag) {
            mRecordSDK.stopCameraPreview();
            mPreviewFlag = false;
        }
        callbackAddCommonParams(recordResult);
    }

    /**
     * 暂停录制
     */
    public void pauseRecord(boolean stopCameraPreview, MethodChannel.Result recordResult) {
        TLog.i(TAG, "pauseRecord:" + mCurrentState);
        if (stopCameraPreview) {
            // Null is passed so that only the single reply at the end of this method is sent.
            stopCameraPreview(null);
        }
        // Only the recording states pause; from 2 or 4 nothing changes, but the caller still gets
        // success and a pause-point push.
        if (mCurrentState == 1
                || mCurrentState == 3) {
            musicManager.pauseMusic();
            mRecordSDK.pauseRecord();
            mCurrentState = 4;
        }
        callbackAddCommonParams(recordResult);
        callbackPausePointsList(false);
    }

    /**
     * 结束录制
     *
     * @param recordCompleteResult 结束回调
     */
    public void stopRecord(MethodChannel.Result recordCompleteResult) {
        int recordPartsSize = getRecordPartsLength();
        TLog.i(TAG, "stopRecord:" + mCurrentState + "   size:" + recordPartsSize);
        // Cleared so that the coming onRecordComplete is treated as a real stop and not as the end
        // of a delete.
        this.isDeletePartStopRecord = false;
        // Only idle with no parts is rejected; idle with parts, or paused, goes on to stop.
        if (mCurrentState == 2 && recordPartsSize == 0) {
            TLog.e(TAG, "stopRecord 录制未开始，且录制片段个数为0，则不需要停止录制");
            callbackAddCommonParams(recordCompleteResult,
                    CommonResult.fail(-20, "录制未开始，且录制片段个数为0，则不需要停止录制"));
            return;
        }
        //暂停录制
        if (mCurrentState == 1 ||
                mCurrentState == 3) {
            //暂停音乐
            musicManager.pauseMusic();
            mRecordSDK.pauseRecord();
        }
        //记录结束录制回调
        this.recordCompleteResult = recordCompleteResult;
        //结束录制
        mRecordSDK.stopRecord();
        // Set at once, before the completion callback arrives.
        mCurrentState = 4;
    }

    /**
     * 设置视频背景音乐  只有还未录制,且未录制片段
     */
    public void setRecordMusicPath(String musicPath, MethodChannel.Result recordResult) {
        // Music can change only when idle or paused and no parts exist yet.
        boolean canChangeMusic = canChangeMusic();
        TLog.i(TAG, "setRecordMusicPath:" + musicPath + "  canChangeMusic:" + canChangeMusic);
        if (canChangeMusic) {
            musicManager.setRecordMusicPath(musicPath);
            callbackAddCommonParams(recordResult);
            return;
        }
        callbackAddCommonParams(recordResult, CommonResult.fail(-22, "当前状态不能修改音乐"));
    }


    /**
     * 设置视频贴纸  或者移除
     *
     * @param imagePath    贴纸路径
     * @param recordResult 返回结果
     */
    public void setRecordStagePath(String imagePath, MethodChannel.Result recordResult) {
        // Effects, like the other setters below, are accepted only in state 2 or 4, never while
        // capture is running.
        boolean canChange = canChangeEffect();
        TLog.i(TAG, "setRecordStagePath:" + imagePath + "  canChange:" + canChange);
        if (canChange) {
            beautyImpl.setRecordStagePath(imagePath);
            callbackAddCommonParams(recordResult);
            return;
        }
        callbackAddCommonParams(recordResult, CommonResult.fail(-22, "当前状态不能修改道具"));
    }


    /**
     * 设置视频滤镜  或者移除滤镜
     *
     * @param filterType   滤镜
     * @param recordResult 返回结果
     */
    public void setStaticFilter(int filterType, MethodChannel.Result recordResult) {
        boolean canChange = canChangeEffect();
        TLog.i(TAG, "setStaticFilter:" + canChange + "  filterType:" + filterType);
        if (canChange) {
            beautyImpl.setStaticFilter(filterType);
            callbackAddCommonParams(recordResult);
            return;
        }
        callbackAddCommonParams(recordResult, CommonResult.fail(-22, "当前状态不能修改滤镜"));
    }

    /**
     * 设置美颜
     *
     * @param beautyLevel  美颜等级
     * @param recordResult 返回结果
     */
    public void setBeautyLevel(int beautyLevel, MethodChannel.Result recordResult) {
        boolean canChange = canChangeEffect();
        TLog.i(TAG, "setBeautyLevel:" + canChange + "  beautyLevel:" + beautyLevel);
        if (canChange) {
            beautyImpl.setBeautyLevel(beautyLevel);
            callbackAddCommonParams(recordResult);
            return;
        }
        callbackAddCommonParams(recordResult, CommonResult.fail(-22, "当前状态不能修改美颜"));
    }

    /**
     * 清除美颜特效
     *
     * @param clearType 清除类型
     */
    public void clearBeautyEffect(int clearType, MethodChannel.Result recordResult) {
        boolean canChange = canChangeEffect();
        TLog.i(TAG, "clearBeautyEffect:" + canChange + "  beautyLevel:" + clearType);
        if (canChange) {
            beautyImpl.clearBeautyEffect(clearType);
            callbackAddCommonParams(recordResult);
            return;
        }
        callbackAddCommonParams(recordResult, CommonResult.fail(-22, "当前状态不能修改美颜特效"));
    }

    /**
     * 高级美颜
     *
     * @param beautyType   高级美颜类型
     * @param beautyValue  美颜值
     * @param recordResult 返回结果
     */
    public void advanceBeautyEffects(int beautyType, int beautyValue, MethodChannel.Result recordResult) {
        boolean canChange = canChangeEffect();
        TLog.i(TAG, "advanceBeautyEffects:" + canChange + "  type:" + beautyType + "    level:" + beautyValue);
        if (canChange) {
            beautyImpl.dispatchBeautyEffects(beautyType, beautyValue);
            callbackAddCommonParams(recordResult);
            return;
        }
        callbackAddCommonParams(recordResult, CommonResult.fail(-22, "当前状态不能修改高级美颜"));
    }

    /**
     * 切换前后置摄像头
     *
     * @param recordResult 返回结果
     */
    public void switchCamera(MethodChannel.Result recordResult) {
        boolean canChange = canChangeEffect();
        TLog.i(TAG, "switchCamera:" + canChange);
        if (canChange) {
            // The stored flag is toggled first and then passed to the recorder, so recordConfig
            // keeps tracking the active camera.
            recordConfig.mFrontCamera = !recordConfig.mFrontCamera;   //true 前 false 后
            mRecordSDK.switchCamera(recordConfig.mFrontCamera);
            callbackAddCommonParams(recordResult);
            return;
        }
        callbackAddCommonParams(recordResult, CommonResult.fail(-22, "当前状态不能切换摄像头"));
    }

    /**
     * 设置聚焦位置
     *
     * @param x            X坐标 相对
     * @param y            Y坐标 相对
     * @param recordResult 返回结果
     */
    public void setFocusPosition(float x, float y, MethodChannel.Result recordResult) {
        // Focus depends only on preview, not on recording state, and the caller gets success even
        // when the request is ignored.
        boolean canChange = mPreviewFlag;
        TLog.i(TAG, "setFocusPosition:" + canChange + "   x:" + x + " y:" + y);
        if (canChange) {
            mRecordSDK.setFocusPosition(x, y);
        }
        callbackAddCommonParams(recordResult);
    }


    /**
     * 是否因删除片段而停止录制
     */
    private boolean isDeletePartStopRecord = false;

    /**
     * 删除录制的片段,如果删除完毕,则停止录制
     *
     * @param recordCompleteResult 结束回调
     */
    public void deleteLastPart(MethodChannel.Result recordCompleteResult) {
        // canDeleteParts needs state 2 or 4 and at least one part.
        boolean canChange = canDeleteParts();
        TLog.i(TAG, "deleteLastPart:" + canChange);
        if (canChange) {
            mRecordSDK.getPartsManager().deleteLastPart();
            //如果片段数为0,则直接停止录制
            if (getRecordPartsLength() == 0) {
                this.recordCompleteResult = recordCompleteResult;
                isDeletePartStopRecord = true;
                // Back to idle, so the next startRecord opens a fresh file instead of resuming.
                mCurrentState = 2;
                //停止背景音乐
                mRecordSDK.stopBGM();
                //全部删除,则停止录制
                mRecordSDK.stopRecord();
            } else {
                //删除成功
                callbackAddCommonParams(recordCompleteResult, CommonResult.success());
                //回调暂停结点
                callbackPausePointsList(true);
            }
        } else {
            callbackAddCommonParams(recordCompleteResult, CommonResult.fail(-21, "删除失败"));
        }
    }

    /**
     * 重置录制参数 或者 释放录制
     */
    public void releaseRecord(MethodChannel.Result recordCompleteResult) {
        TLog.i(TAG, "releaseRecord mCurrentState:" + mCurrentState);
        // Null before the first initConfig, when there is no beauty state to reset.
        if (beautyImpl != null) {
            //重置美颜
            beautyImpl.resetBeauty();
        }
        if (mRecordSDK != null) {
            //删除背景音乐
            mRecordSDK.stopBGM();
            // Clears the music path as well as stopping it, so a new session starts without the
            // old track.
            mRecordSDK.setBGM(null);
            //停止预览
            mRecordSDK.stopCameraPreview();
            mRecordSDK.setVideoRecordListener(null);
            //删除录制片段
            mRecordSDK.getPartsManager().deleteAllParts();
            mRecordSDK.release();
        }
        mPreviewFlag = false;
        mCurrentState = 2;
        // Callers that pass null, such as initConfig, get no reply from here.
        callbackAddCommonParams(recordCompleteResult);
    }

    /**
     * 录制事件回调
     *
     * @param event  事件id. 1表示暂停; 3表示摄像头不能正常使用; 4表示麦克风不能正常使用
     * @param extras 相关参数
     */
    @Override
    public void onRecordEvent(int event, Bundle extras) {
        TLog.i(TAG, "onRecordEvent:" + event);
        // Events are only logged; no state changes and no reply is sent.
        if (event == 1) {
            TLog.i(TAG, "onRecordEvent:EVT_ID_PAUSE");
        } else if (event == 3) {
            TLog.e(TAG, "onRecordEvent:摄像头不能正常使用");
        } else if (event == 4) {
            TLog.e(TAG, "onRecordEvent:麦克风不能正常使用");
        }
    }

    /**
     * 录制进度回调
     *
     * @param milliSecond 已经录制的ms
     */
    @Override
    public void onRecordProgress(long milliSecond) {
        if (onVideoRecordListener != null) {
            // Passes the configured maximum duration with the elapsed ms so the listener can scale
            // progress itself.
            onVideoRecordListener.onRecordProgress(milliSecond, recordConfig.mMaxDuration);
        }
    }

    //结束录制回调
    private MethodChannel.Result recordCompleteResult;

    /**
     * 录制完成回调
     *
     * @param result 录制结果
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        TLog.i(TAG, "onRecordComplete  retCode:" + result.retCode + "  descMsg:" + result.descMsg + "  videoPath:" + result.videoPath + "  coverPath:" + result.coverPath);

        // The delete path answers success with a delete-flagged pause push. It skips the
        // listener's onRecordComplete and the state change, because deleteLastPart already set
        // state 2.
        if (isDeletePartStopRecord) {
            TLog.w(TAG, "onRecordComplete   删除视频片段后,片段数量为0,手动停止录制");
            //删除成功
            callbackAddCommonParams(recordCompleteResult, CommonResult.success());
            //回调暂停结点
            callbackPausePointsList(true);
            isDeletePartStopRecord = false;
            recordCompleteResult = null;
            return;
        }
        // A completion the recorder raises on its own (maximum duration reached) ends recording
        // too, so the state leaves recording as stopRecord leaves it.
        mCurrentState = 4;

        if (onVideoRecordListener != null) {
            onVideoRecordListener.onRecordComplete(result);
        }

        // A negative retCode answers -20 with the SDK message, or a fixed message when it is
        // empty. Otherwise it answers success with the total part duration and the output paths.
        if (result.retCode < 0) {
            String errorMessage = result.descMsg;
            if (TextUtils.isEmpty(result.descMsg)) {
                errorMessage = "录制失败";
            }
            callbackAddCommonParams(recordCompleteResult, CommonResult.fail(-20, errorMessage));
        } else {
            String videoPath = result.videoPath;
            String coverPath = result.coverPath;
            long duration = mRecordSDK.getPartsManager().getDuration();
            //停止录制
            callbackAddCommonParams(recordCompleteResult, CommonResult.success()
                    .data("duration", duration)
                    .data("videoPath", videoPath)
                    .data("coverPath", coverPath));
        }
        //回调暂停结点
        callbackPausePointsList(false);
        // Cleared so that a later completion without a pending stop finds a null Result, which
        // callbackAddCommonParams ignores.
        recordCompleteResult = null;
    }


    // -----------------   公共回调 -----------------------------

    private void callbackPausePointsList(boolean isDeleteOperator) {
        if (mRecordSDK != null) {
            // Carries the same capability flags as the replies, computed from the state at the
            // time of the push.
            CommonResult commonResult = CommonResult.obtain()
                    .data("isDeleteOperator", isDeleteOperator)
                    .data("isRecording", isRecording())
                    .data("canChangeMusic", canChangeMusic())
                    .data("canDeleteParts", canDeleteParts());

            List<PartInfo> partInfoList = getPartInfoList();
            // A null list from a reflection failure takes the same branch as no parts.
            if (partInfoList != null && partInfoList.size() > 0) {
                //存在片段
                TLog.i(TAG, "getPausePointsList:" + partInfoList.size());
                StringBuilder sb = new StringBuilder();
                long pausePoint = 0L;
                int size = partInfoList.size();
                for (int i = 0; i < size; i++) {
                    PartInfo partInfo = partInfoList.get(i);
                    TLog.i(TAG, "getPausePointsList 片段:" + partInfo.getDuration() + "ms   " + partInfo.getPath());
                    // Points are running sums of part durations, e.g. parts of 1200, 800 and 3000
                    // ms give "1200,2000,5000".
                    pausePoint += partInfo.getDuration();
                    sb.append(pausePoint);
                    if (i < size - 1) {
                        sb.append(",");
                    }
                }
                //暂停结点
                if (onVideoRecordListener != null) {
                    commonResult.data("milliSecond", (long) mRecordSDK.getPartsManager().getDuration())
                            .data("pausePoints", sb.toString());
                    onVideoRecordListener.onRecordPausePoints(commonResult);
                }
            } else {
                if (onVideoRecordListener != null) {
                    // With no parts the total duration is still sent, and pausePoints is null.
                    commonResult.data("milliSecond", (long) mRecordSDK.getPartsManager().getDuration())
                            .data("pausePoints", null);
                    onVideoRecordListener.onRecordPausePoints(commonResult);
                }
            }
        }
    }

    //片段管理器中的片段列表字段(反射获取)
    private Field mPartsListField;

    private List<PartInfo> getPartInfoList() {
        try {
            if (mPartsListField == null) {
                mPartsListField = mRecordSDK.getPartsManager().getClass().getDeclaredField("mPartsList");
                mPartsListField.setAccessible(true);
            }
            // Reads the parts manager's private mPartsList field by reflection. The Field is
            // looked up once and cached in mPartsListField. Any failure is logged and yields null,
            // which callers treat the same as having no parts.
            return (List<PartInfo>) mPartsListField.get(mRecordSDK.getPartsManager());
        } catch (Exception e) {
            e.printStackTrace();
            TLog.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 能否修改特效
     */
    private boolean canChangeEffect() {
        // Effects are editable only while idle or paused.
        return mCurrentState == 2
                || mCurrentState == 4;
    }

    /**
     * 是否录制状态
     */
    private boolean isRecording() {
        return mCurrentState == 1
                || mCurrentState == 3;
    }

    /**
     * 是否能改变音乐
     */
    private boolean canChangeMusic() {
        // In states 2 and 4 this and canDeleteParts are opposites on part count, so exactly one of
        // them is true there; in states 1 and 3 both are false.
        return (mCurrentState == 2
                || mCurrentState == 4)
                && getRecordPartsLength() == 0;
    }

    /**
     * 能否删除片段
     */
    private boolean canDeleteParts() {
        return (mCurrentState == 2
                || mCurrentState == 4)
                && getRecordPartsLength() > 0;
    }

    /**
     * 录制片段数量
     */
    private int getRecordPartsLength() {
        // Counts parts through the public path list, unlike getPartInfoList, which reads the
        // private list.
        return mRecordSDK.getPartsManager().getPartsPathList().size();
    }

    private void callbackAddCommonParams(MethodChannel.Result result) {
        callbackAddCommonParams(result, null);
    }

    /**
     * 公共回调 添加公共值
     */
    private void callbackAddCommonParams(MethodChannel.Result result, CommonResult commonResult) {
        // A null Result sends nothing, which lets internal calls reuse the public methods without
        // replying twice.
        if (result != null) {
            if (commonResult == null) {
                // With no result given, the reply is success; fail results passed in also get the
                // state and the flags appended.
                commonResult = CommonResult.success();
            }
            commonResult.setRecordStatus(mCurrentState)
                    .data("canChangeMusic", canChangeMusic())
                    .data("canDeleteParts", canDeleteParts())
                    .data("canChangeEffect", canChangeEffect())
                    .data("mPreviewFlag", mPreviewFlag);
            // Every reply in this class goes through success, so failures reach the caller only as
            // codes inside CommonResult.
            result.success(commonResult);
        }
    }
}
