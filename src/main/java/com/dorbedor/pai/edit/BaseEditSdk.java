/*
 * Wraps a TXVideoEditer for edit requests coming over a Flutter MethodChannel: it keeps a cut
 * range and a BaseParams, applies music, volumes, effects and filters to the editor, and runs a
 * preview state machine kept in mCurrentState. Each public edit or playback call changes editor
 * and state, then answers its MethodChannel.Result with the current play status. Internal calls
 * pass a null result so that only the outer call replies. Editor preview callbacks arrive through
 * onPreviewProgress and onPreviewFinished and are fanned out to listener lists guarded by two
 * separate locks. Methods that read params need setParams to have been called first; generation
 * and bubble captions go to helpers created on first use.
 */
package com.dorbedor.pai.edit;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.component.bean.TCBubbleInfo;
import com.dorbedor.pai.edit.param.BaseParams;
import com.dorbedor.pai.edit.param.ImageParams;
import com.dorbedor.pai.edit.view.VideoEditPreview;
import com.dorbedor.pai.handler.EditMethodCallHandlerImpl;
import com.dorbedor.pai.interfaces.OnPlayStateListener;
import com.dorbedor.pai.interfaces.OnPreviewListener;
import com.dorbedor.pai.util.PictureTransitionKit;
import com.dorbedor.pai.util.StaticFilterUtils;
import com.dorbedor.pai.util.TLog;
import com.tencent.ttpic.baseutils.log.LogUtils;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑器基类
 */
public abstract class BaseEditSdk implements TXVideoEditer.TXVideoPreviewListener {

    /**
     * Built from the runtime class, so log lines carry the concrete subclass name rather than this
     * base class.
     */
    protected final String TAG = getClass().getSimpleName();

    protected BaseParams params;

    /**
     * Length of the cut range in milliseconds; set in this class only by setTemplateEffect, as end
     * minus start.
     */
    protected long mCutterDuration; //截取时长

    protected long mCutterStartTime = 0;//截取开始时间 毫秒
    /**
     * End of the range handed to startPlayFromTime, setBGMStartTime and stopEffect.
     */
    protected long mCutterEndTime;//截取结束时间 毫秒

    /**
     * Lock for mProgressListenerList only; state listeners use mStateObject, so progress and state
     * notifications do not block each other.
     */
    private final Object mProgressObject = new Object();
    private final List<OnPreviewListener> mProgressListenerList;
    private final Object mStateObject = new Object();
    private final List<OnPlayStateListener> mStateListenerList;
    protected boolean isPreviewFinish;//预览是否完成
    protected boolean isDispose = false;//是否销毁了
    /**
     * stopPlay also treats a value of 6 as an active state; the other methods only set 0 to 4.
     */
    protected int mCurrentState;//预览状态: 0 空闲, 1 播放, 2 恢复播放, 3 暂停, 4 停止
    /**
     * Read by onPreviewFinished to choose between restarting and stopping when the preview reaches
     * the end.
     */
    private boolean isLoopPreview = true;//是否循环预览
    protected boolean isSetDataSourcing = false;
    public final TXVideoEditer mTXVideoEditer;
    private final VideoEditPreview platformView;
    private final FrameLayout mLayoutVideoView;
    protected final EditMethodCallHandlerImpl methodCallHandler;
    /**
     * Passed unchanged into TXPreviewParam.renderMode by initPlayerLayout.
     */
    private final int previewRenderMode;
    private VideoGenerateSdk videoGenerateSdk;
    private BubbleCaptionManager bubbleCaptionManager;

    /**
     * Both listener lists start empty and the state starts idle (0), so the first startPlay takes
     * the fresh-start branch.
     */
    public BaseEditSdk(Context context, VideoEditPreview videoEditPreview, int previewRenderMode,
                       EditMethodCallHandlerImpl methodCallHandler) {
        this.platformView = videoEditPreview;
        mLayoutVideoView = videoEditPreview.getLayoutVideoView();
        this.methodCallHandler = methodCallHandler;
        this.previewRenderMode = previewRenderMode;
        mProgressListenerList = new ArrayList<>();
        mStateListenerList = new ArrayList<>();
        mCurrentState = 0;
        // The editor is given the application context, not the passed context, and lives until
        // dispose releases it.
        mTXVideoEditer = new TXVideoEditer(context.getApplicationContext());
        TLog.i(TAG, "BaseEditSdk() 构造");
    }

    /**
     * Binds the editor's preview output to the layout from VideoEditPreview, using the render mode
     * given to the constructor.
     */
    protected void initPlayerLayout() {
        TLog.i(TAG, "initPlayerLayout");
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        //填渲染view
        param.videoView = mLayoutVideoView;
        //渲染模式
        param.renderMode = previewRenderMode;
        mTXVideoEditer.initWithPreview(param);
    }

    /**
     * Pushes every value held in params onto the editor in one pass: music over the cut range,
     * looping, both volumes, and the effect spanning the cut range.
     */
    protected void initEffectData() {
        TLog.i(TAG, "initEffectData:" + params.bgmPath + "   mCutterStartTime:" + mCutterStartTime + "   mCutterEndTime:" + mCutterEndTime);
        // A null or empty path clears any music instead of loading one, and the start and end
        // times are then not applied.
        if (TextUtils.isEmpty(params.bgmPath)) {
            mTXVideoEditer.setBGM(null);
        } else {
            int result = mTXVideoEditer.setBGM(params.bgmPath);
            // A non-zero return is only logged here; the remaining settings are still applied.
            if (result != 0) {
                TLog.e(TAG, "initEffectData 设置BGM时出错了,暂时不用回调到应用层:" + result);
            }
            mTXVideoEditer.setBGMStartTime(mCutterStartTime, mCutterEndTime);
        }
        mTXVideoEditer.setBGMLoop(true);
        mTXVideoEditer.setBGMVolume(params.volume);
        mTXVideoEditer.setVideoVolume(params.micVolume);
        // The effect is applied from the cut start to the cut end; without one, every effect is
        // removed.
        if (params.hasEffect()) {
            mTXVideoEditer.startEffect(params.effectType, mCutterStartTime);
            mTXVideoEditer.stopEffect(params.effectType, mCutterEndTime);
        } else {
            mTXVideoEditer.deleteAllEffect();
        }
    }

    public void setParams(BaseParams params) {
        this.params = params;
    }

    public BaseParams getParams() {
        return params;
    }

    /**
     * 设置预览是否循环
     *
     * @param loopPreview
     */
    public void setLoopPreview(boolean loopPreview) {
        isLoopPreview = loopPreview;
    }

    /**
     * 初始化SDK视频和图片数据源
     *
     * @param isAutoPlay 是否自动播放
     * @param result
     */
    public abstract void initDataSource(boolean isAutoPlay, MethodChannel.Result result);

    /**
     * 设置背景音乐
     *
     * @param result
     */
    public void setBGM(String bgmPath, float micVolume, boolean forceRestartPlay, MethodChannel.Result result) {
        TLog.i(TAG, "setBGM:" + bgmPath + "   mCutterStartTime:" + mCutterStartTime + "   mCutterEndTime:" + mCutterEndTime);
        if (mTXVideoEditer != null) {
            // A non-zero return means the editor rejected the file; the call then replies with
            // error -11 and returns without changing params.bgmPath.
            int iRet = mTXVideoEditer.setBGM(bgmPath);
            if (iRet != 0) {
                result.success(CommonResult.fail(-11, "不支持当前音乐格式").setPlayStatus(isPlaying()));
                return;
            }
            //为 BGM 设置起始时间点和终止时间点
            mTXVideoEditer.setBGMStartTime(mCutterStartTime, mCutterEndTime);
            // 循环播放背景音乐
            mTXVideoEditer.setBGMLoop(true);
            params.bgmPath = bgmPath; ///背景音乐路径
            // A negative micVolume means leave the video volume unchanged; the null result keeps
            // setMicVolume from sending a second reply.
            if (micVolume >= 0) {
                setMicVolume(micVolume, null);
            }

            if (forceRestartPlay) {
                restartPlay(null);
            }
        }
        callbackPlayStatus(result);
    }

    /**
     * 设置特效滤镜
     *
     * @param effectType 0 到 10 有效,其他值视为无特效
     * @param result
     */
    public void setEffectType(int effectType, MethodChannel.Result result) {
        TLog.i(TAG, "setEffectType:" + effectType);
        if (mTXVideoEditer != null) {
            if (effectType >= 0 && effectType <= 10) {
                params.effectType = effectType;
            } else {
                params.effectType = -1;
            }
            //给视频绑定特效
            if (params.hasEffect()) {
                // Called with the raw argument, which equals params.effectType whenever the value
                // was in range.
                mTXVideoEditer.startEffect(effectType, mCutterStartTime);
                mTXVideoEditer.stopEffect(effectType, mCutterEndTime);
            } else {
                mTXVideoEditer.deleteAllEffect();
            }
            restartPlay(null);
        }
        callbackPlayStatus(result);
    }

    /**
     * 设置静态滤镜
     *
     * @param filterType
     * @param result
     */
    public void setStaticFilter(int filterType, MethodChannel.Result result) {
        TLog.i(TAG, "setStaticFilter:" + filterType);
        if (mTXVideoEditer != null) {
            //设置静态filter
            mTXVideoEditer.setFilter(StaticFilterUtils.getStaticFilterBitmapForType(filterType));
            restartPlay(null);
        }
        callbackPlayStatus(result);
    }

    public void setBGMVolume(float bgmVolume, MethodChannel.Result result) {
        TLog.i(TAG, "setBGMVolume:" + bgmVolume);
        // Values outside 0 to 1 fall back to 0.5, for example 1.2 or -0.1 both give 0.5; NaN fails
        // both comparisons and is kept as is.
        if (bgmVolume < 0f || bgmVolume > 1.0f) {
            bgmVolume = 0.5f;
        }
        // Stored in params as well as on the editor, so a later initEffectData applies the same
        // volume.
        params.volume = bgmVolume;
        if (mTXVideoEditer != null) {
            mTXVideoEditer.setBGMVolume(bgmVolume);
        }
        callbackPlayStatus(result);
    }

    /**
     * Same range rule as setBGMVolume, applied to the video's own sound track.
     */
    public void setMicVolume(float micVolume, MethodChannel.Result result) {
        TLog.i(TAG, "setMicVolume:" + micVolume);
        if (micVolume < 0f || micVolume > 1.0f) {
            micVolume = 0.5f;
        }
        params.micVolume = micVolume;
        if (mTXVideoEditer != null) {
            mTXVideoEditer.setVideoVolume(micVolume);
        }
        callbackPlayStatus(result);
    }

    /**
     * 释放资源
     */
    public void dispose() {
        TLog.i(TAG, "dispose()");
        if (!isDispose) {
            isDispose = true;
            // Generation is stopped before the editor it uses is stopped and released.
            if (videoGenerateSdk != null) {
                videoGenerateSdk.stopGenerate();
            }
            if (mTXVideoEditer != null) {
                mTXVideoEditer.stopPlay();
                mTXVideoEditer.release();
            }
            // Clearing both lists means no listener is called after disposal.
            removeAllPlayStateListener();
            removeAllPreviewListener();
        }
    }


    //////////////////////////////////////////////   预览相关 /////////////////////////////////////////////

    /**
     * 从头重新播放
     */
    public void restartPlay(MethodChannel.Result result) {
        if (isDispose) {
            TLog.e(TAG, "restartPlay,页面已经关闭");
            return;
        }
        TLog.i(TAG, "restartPlay mCurrentState:" + mCurrentState);
        stopPlay(null);//不要回调
        startPlay(null);//不要回调
        callbackPlayStatus(result);
    }

    /**
     * 从开始时间截取到结束时间
     */
    public void startPlay(MethodChannel.Result result) {
        if (isDispose) {
            TLog.e(TAG, "startPlay,页面已经关闭");
            return;
        }
        TLog.i(TAG, "startPlay mCurrentState:" + mCurrentState);
        // Idle (0) or stopped (4) starts fresh from the cut start, paused (3) resumes in place,
        // and playing states (1, 2) leave playback as is.
        if (mCurrentState == 0 || mCurrentState == 4) {
            if (mTXVideoEditer != null) {
                // The preview listener is attached before starting, and detached again by
                // stopPlay, so progress and finish callbacks only arrive while preview is running.
                addPreviewListener();
                //开始预览，播放区间：[fromTime, toTime]
                mTXVideoEditer.startPlayFromTime(mCutterStartTime, mCutterEndTime);
                mCurrentState = 1;
                //通知开始播放
                notifyStart();
            }
            // Cleared even when the editor is null, marking that the current pass has not reached
            // the end.
            isPreviewFinish = false;
        } else if (mCurrentState == 3) {
            resumePlay(false, null);
        } else {
            TLog.e(TAG, "startPlay 其他状态,不开启播放");
        }
        callbackPlayStatus(result);
    }

    public void stopPlay(MethodChannel.Result result) {
        if (isDispose) {
            TLog.e(TAG, "stopPlay,页面已经关闭");
            return;
        }
        TLog.i(TAG, "stopPlay " + mCurrentState);
        // Playing, resumed, paused and state 6 all stop; idle or already stopped leave everything
        // as is and only reply.
        if (mCurrentState == 2
                || mCurrentState == 1
                || mCurrentState == 6
                || mCurrentState == 3) {
            if (mTXVideoEditer != null) {
                mTXVideoEditer.stopPlay();
            }
            removePreviewListener();
            mCurrentState = 4;
            notifyStop();
        }
        callbackPlayStatus(result);
    }

    /**
     * fromUI widens what counts as resumable: a UI call starts fresh from idle or stopped and
     * otherwise resumes, while an internal call only resumes from paused (3).
     */
    public void resumePlay(boolean fromUI, MethodChannel.Result result) {
        if (isDispose) {
            TLog.e(TAG, "resumePlay,页面已经关闭");
            return;
        }
        TLog.i(TAG, "resumePlay " + mCurrentState);
        if (fromUI) {//从UI回调进来
            if (mCurrentState == 0 || mCurrentState == 4) {
                //之前不是暂停状态是停止状态,需要开始播放
                TLog.i(TAG, "resumePlay 开启播放");
                startPlay(null);
            } else {
                // Reached from any state other than 0 or 4, so a UI resume while already playing
                // still calls resumePlay and sets state 2.
                if (mTXVideoEditer != null) {
                    TLog.i(TAG, "resumePlay 恢复播放1");
                    mTXVideoEditer.resumePlay();
                }
                mCurrentState = 2;
                notifyResume();
            }
        } else {
            if (mCurrentState == 3) {
                if (mTXVideoEditer != null) {
                    TLog.i(TAG, "resumePlay 恢复播放2");
                    mTXVideoEditer.resumePlay();
                }
                mCurrentState = 2;
                notifyResume();
            } else {
                TLog.e(TAG, "resumePlay 之前不是暂停状态,不恢复播放");
            }
        }
        callbackPlayStatus(result);
    }

    /**
     * Only playing (1) or resumed (2) can pause; any other state just replies with the current
     * status.
     */
    public void pausePlay(MethodChannel.Result result) {
        if (isDispose) {
            TLog.e(TAG, "pausePlay,页面已经关闭");
            return;
        }
        TLog.i(TAG, "pausePlay " + mCurrentState);
        if (mCurrentState == 2
                || mCurrentState == 1) {
            if (mTXVideoEditer != null) {
                mTXVideoEditer.pausePlay();
            }
            mCurrentState = 3;
            notifyPause();
        }
        callbackPlayStatus(result);
    }

    /**
     * Paused, stopped and idle all count as not playing; only 1 and 2 do.
     */
    protected boolean isPlaying() {
        return mCurrentState == 2 || mCurrentState == 1;
    }

    /**
     * A null result is how internal callers ask for no reply.
     */
    protected void callbackPlayStatus(MethodChannel.Result result) {
        if (result != null) {
            result.success(CommonResult.success().setPlayStatus(isPlaying()));
        }
    }

    /**
     * Integer division by 1000, so 2500 becomes 2 and 999 becomes 0 before reaching progress
     * listeners.
     */
    @Override
    public void onPreviewProgress(int currentTime) {
        notifyPreviewProgress(currentTime / 1000);
    }

    /**
     * Sets state to idle first, which makes the following restartPlay skip its stop step and start
     * again from the cut start.
     */
    @Override
    public void onPreviewFinished() {
        TLog.i(TAG, "onPreviewFinished");
        isPreviewFinish = true;
        mCurrentState = 0;
        if (isLoopPreview) {
            restartPlay(null);
        } else {
            stopPlay(null);
        }
        notifyPreviewFinish();
        // Reports the status after the restart or stop, so with looping on Flutter sees playing
        // again.
        if (methodCallHandler != null) {
            methodCallHandler.onPlayStatusChange(isPlaying());
        }
    }

    private void addPreviewListener() {
        TLog.d(TAG, "addPreviewListener");
        if (mTXVideoEditer != null) {
            mTXVideoEditer.setTXVideoPreviewListener(this);
        }
    }

    private void removePreviewListener() {
        TLog.i(TAG, "removePreviewListener");
        if (mTXVideoEditer != null) {
            mTXVideoEditer.setTXVideoPreviewListener(null);
        }
    }

    //////////////////////////////////////////////   监听预览状态进度相关 /////////////////////////////////////////////


    public void notifyStart() {
        TLog.i(TAG, "notifyStart");
        synchronized (mStateObject) {
            for (int i = 0; i < mStateListenerList.size(); i++) {
                OnPlayStateListener listener = mStateListenerList.get(i);
                if (listener != null) {
                    listener.onPlayStateStart();
                }
            }
        }
    }

    public void notifyStop() {
        TLog.i(TAG, "notifyStop");
        synchronized (mStateObject) {
            for (int i = 0; i < mStateListenerList.size(); i++) {
                OnPlayStateListener listener = mStateListenerList.get(i);
                if (listener != null) {
                    listener.onPlayStateStop();
                }
            }
        }
    }

    public void notifyResume() {
        TLog.i(TAG, "notifyResume");
        synchronized (mStateObject) {
            for (int i = 0; i < mStateListenerList.size(); i++) {
                OnPlayStateListener listener = mStateListenerList.get(i);
                if (listener != null) {
                    listener.onPlayStateResume();
                }
            }
        }
    }

    public void notifyPause() {
        TLog.i(TAG, "notifyPause");
        synchronized (mStateObject) {
            for (int i = 0; i < mStateListenerList.size(); i++) {
                OnPlayStateListener listener = mStateListenerList.get(i);
                if (listener != null) {
                    listener.onPlayStatePause();
                }
            }
        }
    }

    /**
     * Runs once per finished pass, after the loop-or-stop decision in onPreviewFinished.
     */
    public void notifyPreviewFinish() {
        TLog.i(TAG, "notifyPreviewFinish");
        synchronized (mProgressObject) {
            for (int i = 0; i < mProgressListenerList.size(); i++) {
                OnPreviewListener listener = mProgressListenerList.get(i);
                if (listener != null) {
                    listener.onPreviewFinish();
                }
            }
        }
    }

    public void notifyPreviewProgress(int progress) {
        synchronized (mProgressObject) {
            for (int i = 0; i < mProgressListenerList.size(); i++) {
                OnPreviewListener listener = mProgressListenerList.get(i);
                if (listener != null) {
                    listener.onPreviewProgress(progress);
                }
            }
        }
    }

    /**
     * The list allows duplicates, so a listener added twice is notified twice and needs two
     * removals.
     */
    public void addOnPreviewListener(OnPreviewListener listener) {
        synchronized (mProgressObject) {
            mProgressListenerList.add(listener);
        }
    }

    public void removeOnPreviewListener(OnPreviewListener listener) {
        synchronized (mProgressObject) {
            // List.remove deletes only the first matching entry.
            mProgressListenerList.remove(listener);
        }
    }

    public void addOnPlayStateListener(OnPlayStateListener listener) {
        synchronized (mStateObject) {
            mStateListenerList.add(listener);
        }
    }

    public void removeOnPlayStateListener(OnPlayStateListener listener) {
        synchronized (mStateObject) {
            mStateListenerList.remove(listener);
        }
    }

    public void removeAllPreviewListener() {
        synchronized (mProgressObject) {
            mProgressListenerList.clear();
        }
    }

    public void removeAllPlayStateListener() {
        synchronized (mStateObject) {
            mStateListenerList.clear();
        }
    }


    //////////////////////////////////////////////   获取getXxx 相关 /////////////////////////////////////////////

    public int getCurrentState() {
        return mCurrentState;
    }

    public long getCutterDuration() {
        return mCutterDuration;
    }

    public long getCutterStartTime() {
        return mCutterStartTime;
    }

    public long getCutterEndTime() {
        return mCutterEndTime;
    }



    ///////////////////////////////////////   视频生成相关   /////////////////////////////////////////////

    public void startGenerate(int resolution, boolean enableWatermark, MethodChannel.Result result) {
        if (isDispose) {
            TLog.e(TAG, "startGenerate,页面已经关闭");
            return;
        }
        if (mTXVideoEditer != null) {
            if (videoGenerateSdk == null) {
                videoGenerateSdk = new VideoGenerateSdk(this, mTXVideoEditer);
            }
            videoGenerateSdk.startGenerate(resolution, enableWatermark, result);
        } else {
            result.success(CommonResult.fail(-6, "Editer为空,视频合成失败"));
        }
    }

    /**
     * Replies success whether or not a generation was running.
     */
    public void stopGenerate(MethodChannel.Result result) {
        if (isDispose) {
            TLog.e(TAG, "stopGenerate,页面已经关闭");
            return;
        }
        if (mTXVideoEditer != null) {
            if (videoGenerateSdk != null) {
                videoGenerateSdk.stopGenerate();
            }
        }
        if (result != null) {
            result.success(CommonResult.success());
        }
    }

    /**
     * Applies a full template at once: music, effect and mic volume, plus for image pages a
     * transition that also resets the cut range.
     */
    public void setTemplateEffect(String bgmPath, int effectType, int transitionType, float micVolume,
                                  String pageType, MethodChannel.Result result) {
        if (isDispose) {
            TLog.e(TAG, "setTemplateEffect,页面已经关闭");
            return;
        }
        TLog.i(TAG, "setTemplateEffect   effectType:" + effectType + "    transitionType:" + transitionType
                + "    micVolume:" + micVolume + "   pageType:" + pageType + "   bgmPath:" + bgmPath);
        // These are stored without the range checks that setEffectType and setMicVolume perform.
        params.bgmPath = bgmPath;
        params.effectType = effectType;
        params.micVolume = micVolume;
        // The match ignores case, so "Image" also counts; params must then be an ImageParams or
        // the cast throws.
        if ("image".equalsIgnoreCase(pageType)) {//图集数据源需要设置转场信息
            // The transition is passed through checkTransition before being stored and applied.
            transitionType = PictureTransitionKit.checkTransition(transitionType);
            ((ImageParams) params).transitionType = transitionType;
            // pictureTransition returns the resulting duration, which becomes the new cut range,
            // for example 9000 gives start 0, end 9000 and duration 9000.
            long duration = PictureTransitionKit.pictureTransition(mTXVideoEditer, transitionType);
            TLog.i(TAG, "setTemplateEffect 视频时长duration:" + duration);
            mCutterStartTime = 0;
            mCutterEndTime = duration;
            mCutterDuration = mCutterEndTime - mCutterStartTime;
        }
        if (mTXVideoEditer != null) {
            // 设置背景音乐
            if (TextUtils.isEmpty(params.bgmPath)) {
                mTXVideoEditer.setBGM(null);
            } else {
                int bgmResult = mTXVideoEditer.setBGM(bgmPath);
                if (bgmResult != 0) {
                    LogUtils.e(TAG, "setTemplateEffect 背景音乐格式错误");
                }
                // Uses the cut range, which for image pages was just reset, so music and effect
                // follow the new duration.
                mTXVideoEditer.setBGMStartTime(mCutterStartTime, mCutterEndTime);
            }
            mTXVideoEditer.setBGMLoop(true);
            // BGM volume is left as it was; only the video's own volume is changed here.
            mTXVideoEditer.setVideoVolume(micVolume);
            if (params.hasEffect()) {
                mTXVideoEditer.startEffect(params.effectType, mCutterStartTime);
                mTXVideoEditer.stopEffect(params.effectType, mCutterEndTime);
            } else {
                mTXVideoEditer.deleteAllEffect();
            }
            // Restarts preview so the whole template is heard and seen from the cut start.
            restartPlay(null);
        }
        callbackPlayStatus(result);
    }

    //////////////////////////////////////////  装饰字幕 /////////////////////////
    public void addOrSelectBubbleCaption(Context context, TCBubbleInfo bubbleInfo, MethodChannel.Result result) {
        // The manager is created on first use with this call's context and the preview's float
        // layer, and later calls reuse it.
        if (bubbleCaptionManager == null) {
            bubbleCaptionManager = new BubbleCaptionManager(context, this,
                    methodCallHandler, platformView.getFloatLayerViewGroup());
        }
        bubbleCaptionManager.addOrSelectBubbleCaption(bubbleInfo, result);
    }

    public void setBubbleCaptionSelectStatusAndEnable(boolean clearSelectStatus, boolean enable, String bubbleTextId, MethodChannel.Result result) {
        // With no manager yet, that is no caption was ever added, the request is only logged.
        if (bubbleCaptionManager != null) {
            bubbleCaptionManager.setBubbleCaptionSelectStatusAndEnable(clearSelectStatus, enable, bubbleTextId, result);
        } else {
            TLog.w(TAG, "setBubbleCaptionSelectStatusAndEnable 哈哈哈 bubbleCaptionManager is null,不用处理字幕容器状态");
        }
    }


    public void onChangeBubbleInputText(String textContent, MethodChannel.Result result) {
        if (bubbleCaptionManager != null) {
            bubbleCaptionManager.onChangeBubbleInputText(textContent, result);
        } else {
            TLog.w(TAG, "onChangeBubbleInputText 哈哈哈 bubbleCaptionManager is null,不用处理字幕容器状态");
        }
    }

    public void clearAllSubtitle(MethodChannel.Result result) {
        if (bubbleCaptionManager != null) {
            bubbleCaptionManager.clearAllSubtitle(result);
        } else {
            TLog.w(TAG, "clearAllSubtitle 哈哈哈 bubbleCaptionManager is null,不用处理字幕容器状态");
        }
    }


}
