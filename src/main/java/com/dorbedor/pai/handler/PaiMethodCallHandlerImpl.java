/*
 * Serves as the plugin's general channel. Dart calls "initPlugin" on it to set up the short-video
 * SDK, passing the console-log flag along. The activity given at construction serves as the
 * context for that setup. "dispose" is accepted but gets no reply, and any other method name is
 * answered with success.
 */
package com.dorbedor.pai.handler;

import android.app.Activity;
import android.content.Context;

import com.dorbedor.pai.bean.CommonResult;
import com.dorbedor.pai.util.ConvertUtils;
import com.dorbedor.pai.util.TLog;
import com.dorbedor.pai.util.UGCKit;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 基本Sdk交互 Flutter 侧 插件通信
 */
public final class PaiMethodCallHandlerImpl implements MethodChannel.MethodCallHandler {
    private static final String TAG = "PaiMethodCallImpl";
    private static final String CHANNEL_NAME = "plugins.dorbedor.paipai/pai";
    private final MethodChannel methodChannel;

    private final Context context;
    private static final String INIT_METHOD_NAME = "initPlugin";
    private static final String DISPOSE_METHOD_NAME = "dispose";

    public PaiMethodCallHandlerImpl(Activity activity, BinaryMessenger messenger) {
        // The activity is held as a Context and handed to UGCKit.init when initPlugin arrives.
        this.context = activity;
        methodChannel = new MethodChannel(messenger, CHANNEL_NAME);
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (INIT_METHOD_NAME.equalsIgnoreCase(call.method)) {
            // A missing flag goes through the one-argument conversion, the same as the other plain
            // boolean arguments in this plugin.
            boolean isConsoleEnabledLog = ConvertUtils.toBoolValue((Boolean) call.argument("isConsoleEnabledLog"));
            TLog.i(TAG, "初始化短视频sdk isConsoleEnabled:" + isConsoleEnabledLog);
            UGCKit.init(context, isConsoleEnabledLog);
            result.success(CommonResult.success());
        }else if(DISPOSE_METHOD_NAME.equalsIgnoreCase(call.method)){
            // dispose 不返回结果
        }else {
            // Unknown method names still get success, so Dart callers don't wait on an unanswered
            // call.
            result.success(CommonResult.success());
        }
    }


    public void stopListening() {
        // Only the channel handler is removed. Nothing set up by UGCKit.init is undone here.
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
    }


}
