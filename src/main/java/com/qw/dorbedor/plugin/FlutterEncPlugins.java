/*
 * Exposes one method, "getKey", on the channel "com.qw.flutter.plugins/enc". The raw string comes
 * from the native getKey, bound to the library that the static block loads. A fixed prefix is
 * added, AES.decrypt is applied with a constant second argument, and the result goes to Dart. Any
 * other method name, or a null native result, answers notImplemented.
 */
package com.qw.dorbedor.plugin;

import android.content.Context;

import com.qw.dorbedor.utils.AES;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 原生加解密接口的channel
 */
public class FlutterEncPlugins implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "com.qw.flutter.plugins/enc";
    private static Context mContext;

    /**
     * 注册方法channel，这里获取到context
     */
    public static void registerWith(BinaryMessenger messenger, Context context) {
        mContext = context;
        MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(new FlutterEncPlugins());
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            // 获取秘钥
            case "getKey":
                String key = getKey();
                // A null from native answers notImplemented rather than an error.
                if (key != null) {
                    // 固定的前缀
                    key = "1qLb0Y" + key;
                    String iv = "YOUR_AES_SECRET";
                    key = AES.decrypt(key, iv);
                    result.success(key);
                } else {
                    result.notImplemented();
                }
                break;
            default:
                result.notImplemented();
        }
    }

    // jni接口
    public native String getKey();

    //加载native库
    static {
        // Runs once when the class is initialized, so the native getKey is bound before any call;
        // if the library is missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
}
