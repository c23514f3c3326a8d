/*
 * Answers a Dart method channel for analytics settings: init is acknowledged without native work,
 * and getIsRelease reports whether UmengHelper's configured app key equals the release key string.
 */
package com.qw.dorbedor.plugin;

import android.content.Context;

import com.qw.dorbedor.utils.UmengHelper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterUmengPlugins implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "com.qw.flutter.plugins/umeng";

    /**
     * Static, so it holds the context from the latest registerWith call, shared by every handler
     * instance.
     */
    private static Context mContext;

    public static void registerWith(BinaryMessenger messenger, Context context) {
        mContext = context;
        final MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(new FlutterUmengPlugins());
    }



    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                result.success(null);
                break;
            case "getIsRelease":
                // 当前使用正式环境的 key 即为正式版
                boolean isRelease = "YOUR_UMENG_RELEASE_APP_KEY".equals(UmengHelper.umengAppKey);
                result.success(isRelease);
                break;
            default:
                result.notImplemented();
                break;

        }

    }

}
