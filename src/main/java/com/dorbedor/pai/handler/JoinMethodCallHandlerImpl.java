/*
 * Connects the fixed "video_join" channel to a VideoJoinSdk that joins several clips into one
 * file. A generateVideo call parses the clip list from JSON and starts the join. The SDK then
 * reports back through onJoinProgress and onJoinComplete, which forward progress and the final
 * result to Dart as channel calls. The same handler also saves a finished video to the gallery and
 * can stop a running join.
 */
package com.dorbedor.pai.handler;

import android.app.Activity;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.bean.VideoBean;
import com.dorbedor.pai.join.VideoJoinSdk;
import com.dorbedor.pai.util.ConvertUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * 视频拼接Sdk交互 Flutter 侧 插件通信
 */
public final class JoinMethodCallHandlerImpl implements MethodChannel.MethodCallHandler {
    private static final String TAG = "JoinMethodCallHandlerImpl";
    private static final String CHANNEL_NAME = "plugins.dorbedor.paipai/video_join";
    private final MethodChannel methodChannel;

    private VideoJoinSdk videoJoinSdk;

    private static final String GENERATE_VIDEO_METHOD = "generateVideo";
    private static final String STOP_GENERATE_VIDEO_METHOD = "stopGenerateVideo";
    private static final String SAVE_VIDEO_TO_DCIM_METHOD = "saveVideoToDCIM";
    /**
     * The clip list arrives as a JSON string stored under this key.
     */
    private static final String VIDEO_LIST_PARAMS = "viewList";
    private static final String VIDEO_RESOLUTION_PARAMS = "videoResolution";
    private static final String VIDEO_TOTAL_DURATION_PARAMS = "totalDuration";

    public JoinMethodCallHandlerImpl(Activity activity, BinaryMessenger messenger) {
        methodChannel = new MethodChannel(messenger, CHANNEL_NAME);
        methodChannel.setMethodCallHandler(this);
        if (videoJoinSdk != null) {
            videoJoinSdk.dispose();
        }
        // The SDK gets this handler so it can call onJoinProgress and onJoinComplete.
        videoJoinSdk = new VideoJoinSdk(activity, this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (GENERATE_VIDEO_METHOD.equalsIgnoreCase(call.method)) {
            //合成视频
            String videoListJSON = (String) call.argument(VIDEO_LIST_PARAMS);
            // The duration goes through the int conversion and is then widened to long.
            long totalDuration = ConvertUtils.numberToIntValue((Number) call.argument(VIDEO_TOTAL_DURATION_PARAMS));
            int videoResolution = ConvertUtils.numberToIntValue((Number) call.argument(VIDEO_RESOLUTION_PARAMS));
            List<VideoBean> videoBeans = ConvertUtils.parseJoinVideoBeans(videoListJSON);
            videoJoinSdk.startGenerateVideo(videoBeans, totalDuration, videoResolution, result);
        }else if(STOP_GENERATE_VIDEO_METHOD.equalsIgnoreCase(call.method)){
            //停止合成视频
            if (videoJoinSdk != null) {
                videoJoinSdk.dispose();
            }
            // The reply is success whether or not a join was running.
            result.success(CommonResult.success());
        }else if(SAVE_VIDEO_TO_DCIM_METHOD.equalsIgnoreCase(call.method)){
            if(videoJoinSdk != null) {
                String videoPath = (String) call.argument("videoPath");
                String coverPath = (String) call.argument("coverPath");
                long duration = ConvertUtils.numberToIntValue((Number) call.argument("duration"));
                // The toast flag is read from the "isThread" key.
                boolean showSuccessToast = ConvertUtils.toBoolValue((Boolean) call.argument("isThread"));
                videoJoinSdk.saveVideoToDCIM(videoPath, coverPath, duration, showSuccessToast, result);
            }
        }
    }


    public void stopListening() {
        // Detaches the channel first and then disposes the SDK, so no new generate call arrives
        // during teardown.
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        if (videoJoinSdk != null) {
            videoJoinSdk.dispose();
        }
    }

    public void onJoinProgress(int progress){
        if(methodChannel != null) {
            methodChannel.invokeMethod("onJoinProgress", CommonResult.obtain("progress", progress));
        }
    }

    public void onJoinComplete(boolean success,String errorMsg,String filePath,long duration){
        if(methodChannel != null) {
            CommonResult commonResult;
            if(success){
                // On success, Dart receives the output path and its duration in the payload. On
                // failure, it gets error code -6 with the SDK's message, and no path.
                commonResult = CommonResult.success().data("path", filePath).data("duration", duration);
            }else {
                commonResult = CommonResult.fail(-6, errorMsg);
            }
            methodChannel.invokeMethod("onJoinComplete", commonResult);
        }
    }

}
