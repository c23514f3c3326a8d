/*
 * Forwards log lines from Dart over "com.qw.flutter.plugins/log" to LogUtils, choosing the level
 * from the method name. logV, logI, logW and logE map to their own levels, and any other name logs
 * at debug level.
 */
package com.qw.dorbedor.plugin;

import android.text.TextUtils;

import com.qw.dorbedor.utils.LogUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 日志的channel接口
 */
public class FlutterLogPlugins implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "com.qw.flutter.plugins/log";

    public static void registerWith(BinaryMessenger messenger) {
        MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(new FlutterLogPlugins());
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Both values come from the map arguments; tag may be null. A null or empty msg skips
        // logging, but the call is still answered with null.
        String tag = methodCall.argument("tag");
        String msg = methodCall.argument("msg");
        if (!TextUtils.isEmpty(msg)) {
            switch (methodCall.method) {
                case "logV":
                    LogUtils.v(tag, msg);
                    break;
                case "logI":
                    LogUtils.i(tag, msg);
                    break;
                case "logW":
                    LogUtils.w(tag, msg);
                    break;
                case "logE":
                    LogUtils.e(tag, msg);
                    break;
                default:
                    LogUtils.d(tag, msg);
                    break;
            }
        }
        result.success(null);
    }
}
