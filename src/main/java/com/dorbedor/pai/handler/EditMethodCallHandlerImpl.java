/*
 * Connects one editor view's method channel to an edit SDK. Dart calls arrive in onMethodCall,
 * which reads typed arguments, converts them and forwards them to a PictureEditSdk or a
 * VideoEditSdk, chosen once from the "pageType" creation parameter. Most SDK methods receive the
 * Result and reply themselves. Events flow back the other way: the SDK calls the callback methods,
 * and these push onPlayStatusChange, onGenerateProgress and bubble events to Dart through the same
 * channel. stopListening detaches the channel and disposes the SDK.
 */
package com.dorbedor.pai.handler;

import android.content.Context;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.component.bean.TCBubbleInfo;
import com.dorbedor.pai.edit.BaseEditSdk;
import com.dorbedor.pai.edit.PictureEditSdk;
import com.dorbedor.pai.edit.VideoEditSdk;
import com.dorbedor.pai.edit.param.BaseParams;
import com.dorbedor.pai.edit.view.VideoEditPreview;
import com.dorbedor.pai.interfaces.OnPreviewListener;
import com.dorbedor.pai.util.ConvertUtils;
import com.dorbedor.pai.util.TLog;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 编辑SDK Flutter 侧 插件通信
 */
public final class EditMethodCallHandlerImpl implements MethodChannel.MethodCallHandler, OnPreviewListener {

    private static final String TAG = "EditMethodCallImpl";
    private final MethodChannel methodChannel;

    private final Context context;

    private final BaseEditSdk baseEditSdk;
    /**
     * Set once from the creation params. It chooses both the SDK class and, in setDataSource,
     * which JSON parser to use.
     */
    private final String pageType;


    public EditMethodCallHandlerImpl(Context context, BinaryMessenger messenger,
                                     String channelName, VideoEditPreview videoEditPreview, Map<String, Object> params) {
        this.context = context;
        // Each editor view gets its own channel name, so handlers for different views don't
        // receive each other's calls.
        methodChannel = new MethodChannel(messenger, channelName);
        methodChannel.setMethodCallHandler(this);
        pageType = (String) params.get("pageType");
        String modeRenderStr = (String) params.get("mode");
        // The "mode" value arrives as a String and goes through the string overload of the
        // conversion.
        int previewRenderMode = ConvertUtils.numberToIntValue(modeRenderStr);
        TLog.i(TAG, "pageType:" + pageType + "    previewRenderMode:" + previewRenderMode);
        // Only the exact string "image" selects the picture SDK. A missing pageType, or any other
        // value, falls through to the video SDK.
        if ("image".equals(pageType)) {
            baseEditSdk = new PictureEditSdk(context, videoEditPreview, previewRenderMode, this);
        } else {
            baseEditSdk = new VideoEditSdk(context, videoEditPreview, previewRenderMode, this);
        }
        // The same handler is passed both to the SDK constructor and as a preview listener, so the
        // SDK can reach its callbacks through either path.
        baseEditSdk.addOnPreviewListener(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Method names are matched ignoring case, so "startplay" is treated the same as
        // "startPlay".
        if (call.method.equalsIgnoreCase("startPlay")) {
            baseEditSdk.startPlay(result);
        } else if (call.method.equalsIgnoreCase("restartPlay")) {
            baseEditSdk.restartPlay(result);
        } else if (call.method.equalsIgnoreCase("resumePlay")) {
            boolean isAutoPlay = ConvertUtils.toBoolValue((Boolean) call.argument("isAutoPlay"));
            baseEditSdk.resumePlay(isAutoPlay, result);
        } else if (call.method.equalsIgnoreCase("pausePlay")) {
            baseEditSdk.pausePlay(result);
        } else if (call.method.equalsIgnoreCase("stopPlay")) {
            boolean isShowFirstFrame = ConvertUtils.toBoolValue((Boolean) call.argument("isShowFirstFrame"));
            // When the first frame should stay visible, the data source is re-initialised with
            // autoplay off instead of stopping playback.
            if (isShowFirstFrame) {
                baseEditSdk.initDataSource(false, result);
            } else {
                baseEditSdk.stopPlay(result);
            }
        } else if (call.method.equalsIgnoreCase("setBGMVolume")) {
            float volume = ConvertUtils.numberToFloatValue((Number) call.argument("volume"));
            baseEditSdk.setBGMVolume(volume, result);
        } else if (call.method.equalsIgnoreCase("setMicVolume")) {
            float volume = ConvertUtils.numberToFloatValue((Number) call.argument("volume"));
            baseEditSdk.setMicVolume(volume, result);
        } else if (call.method.equalsIgnoreCase("setBGM")) {
            boolean isAutoPlay = ConvertUtils.toBoolValue((Boolean) call.argument("isAutoPlay"));
            // The BGM branch reads its volume from the "micVolume" key and passes -1 as the second
            // argument to the conversion.
            float volume = ConvertUtils.numberToFloatValue((Number) call.argument("micVolume"), -1);
            String path = (String) call.argument("bgmPath");
            baseEditSdk.setBGM(path, volume, isAutoPlay, result);
        } else if (call.method.equalsIgnoreCase("setEffectType")) {
            int effectType = ConvertUtils.numberToIntValue((Number) call.argument("effectType"));
            baseEditSdk.setEffectType(effectType, result);
        } else if (call.method.equalsIgnoreCase("setStaticFilter")) {
            int filterType = ConvertUtils.numberToIntValue((Number) call.argument("filterType"));
            baseEditSdk.setStaticFilter(filterType, result);
        } else if (call.method.equalsIgnoreCase("setTransition")) {
            int transitionType = ConvertUtils.numberToIntValue((Number) call.argument("transitionType"));
            // Only the picture SDK has transitions. For a video page the call is answered with
            // success and nothing changes.
            if (baseEditSdk instanceof PictureEditSdk) {
                ((PictureEditSdk) baseEditSdk).setTransition(transitionType, result);
            } else {
                result.success(CommonResult.success());
            }
        } else if (call.method.equalsIgnoreCase("setDataSource")) {
            String paramsJson = (String) call.argument("params");
            boolean isAutoPlay = ConvertUtils.toBoolValue((Boolean) call.argument("isAutoPlay"));
            // isLoopPreview uses the two-argument conversion with true, unlike isAutoPlay, which
            // uses the one-argument form.
            boolean isLoopPreview = ConvertUtils.toBoolValue((Boolean) call.argument("isLoopPreview"), true);
            TLog.i(TAG, "pageType:" + pageType + "  isAutoPlay:" + isAutoPlay + "    isLoopPreview:" + isLoopPreview + "   setDataSource:" + paramsJson);
            BaseParams params;
            if ("image".equals(pageType)) {
                params = ConvertUtils.parseToImageParams(paramsJson);
            } else {
                params = ConvertUtils.parseToVideoParams(paramsJson);
            }
            baseEditSdk.setParams(params);
            // The check reads the value back from the SDK after setParams instead of testing the
            // parsed value. When it comes back null, the reply is error -8 and the data source is
            // not initialised.
            if (baseEditSdk.getParams() == null) {
                result.success(CommonResult.fail(-8, "参数错误"));
                return;
            }
            // Loop mode is set before initDataSource so that the initialisation sees it.
            baseEditSdk.setLoopPreview(isLoopPreview);
            baseEditSdk.initDataSource(isAutoPlay, result);
        } else if (call.method.equalsIgnoreCase("setTemplateEffect")) {
            int transition = ConvertUtils.numberToIntValue((Number) call.argument("transitionType"));
            int effectType = ConvertUtils.numberToIntValue((Number) call.argument("effectType"));
            float micVolume = ConvertUtils.numberToFloatValue((Number) call.argument("micVolume"));
            String bgmPath = (String) call.argument("bgmPath");
            baseEditSdk.setTemplateEffect(bgmPath, effectType, transition, micVolume, pageType, result);
        } else if (call.method.equalsIgnoreCase("startGenerate")) {
            final int videoResolution = ConvertUtils.numberToIntValue((Number) call.argument("videoResolution"));
            // isGlobalWaterMark is converted with true as the second argument.
            final boolean isGlobalWaterMark = ConvertUtils.toBoolValue((Boolean) call.argument("isGlobalWaterMark"), true);
            baseEditSdk.startGenerate(videoResolution, isGlobalWaterMark, result);
        } else if (call.method.equalsIgnoreCase("stopGenerate")) {
            baseEditSdk.stopGenerate(result);
        } else if (call.method.equalsIgnoreCase("addSelectBubbleCaption")) {
            String bubbleInfoStr = (String) call.argument("params");
            TCBubbleInfo bubbleInfo = ConvertUtils.parseToBubbleInfo(bubbleInfoStr);
            baseEditSdk.addOrSelectBubbleCaption(context, bubbleInfo, result);
        } else if (call.method.equalsIgnoreCase("setBubbleCaptionStatus")) {
            boolean isClearSelectStatus = ConvertUtils.toBoolValue((Boolean) call.argument("isClearSelectStatus"), true);
            boolean isEnable = ConvertUtils.toBoolValue((Boolean) call.argument("isEnable"), true);
            String captionItemId = (String) call.argument("id");
            baseEditSdk.setBubbleCaptionSelectStatusAndEnable(isClearSelectStatus, isEnable, captionItemId, result);
        } else if (call.method.equalsIgnoreCase("setBubbleText")) {
            String newText = (String) call.argument("text");
            baseEditSdk.onChangeBubbleInputText(newText, result);
            result.success(CommonResult.success());
        } else if (call.method.equalsIgnoreCase("clearAllSubtitle")) {
            baseEditSdk.clearAllSubtitle(result);
            result.success(CommonResult.success());
        } else if (call.method.equalsIgnoreCase("dispose")) {
            // The SDK is disposed, but the channel handler stays registered. Removing it is
            // stopListening's job.
            baseEditSdk.dispose();
            result.success(CommonResult.success());
        } else {
            // Unrecognised method names are answered with success.
            result.success(CommonResult.success());
        }
    }


    public void stopListening() {
        // The handler is removed before the SDK is disposed, so no call from Dart can reach an SDK
        // that is being torn down.
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        if (baseEditSdk != null) {
            baseEditSdk.dispose();
        }
    }

    public BaseEditSdk getBaseEditSdk() {
        return baseEditSdk;
    }

    public String getPageType() {
        return pageType;
    }

    /**
     * 播放状态回调
     *
     * @param isPlaying 是否播放中
     */
    public void onPlayStatusChange(boolean isPlaying) {
        if (methodChannel != null) {
            // The Dart side receives a CommonResult carrying the boolean under the key
            // "isPlaying".
            methodChannel.invokeMethod("onPlayStatusChange", CommonResult.obtain("isPlaying", isPlaying));
        }
    }

    /**
     * 预览进度
     *
     * @param progress 进度
     */
    @Override
    public void onPreviewProgress(int progress) {

    }

    /**
     * 生成中的进度回调
     *
     * @param progress 进度
     */
    public void onGenerateProgress(int progress) {
        if (methodChannel != null) {
            methodChannel.invokeMethod("onGenerateProgress", CommonResult.obtain("progress", progress));
        }
    }

    /**
     * 预览完成
     */
    @Override
    public void onPreviewFinish() {
        TLog.e(TAG, "onPreviewFinish");
    }

    /**
     * 气泡拖动修改参数
     */
    public void onBubbleCaptionChangePosition(String id) {
        if (methodChannel != null) {
            // Sends the moved caption's id under the key "id", so Dart can re-read that caption's
            // parameters.
            methodChannel.invokeMethod("onBubbleCaptionChangePosition", CommonResult.obtain("id", id));
        }
    }

    public void onShowBubbleTextDialog(String oldText) {
        if (methodChannel != null) {
            // Asks Dart to show the text editor, pre-filled with the caption's current text under
            // the key "oldText".
            methodChannel.invokeMethod("onShowBubbleTextDialog", CommonResult.obtain("oldText", oldText));
        }
    }
}
