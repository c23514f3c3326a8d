/*
 * Bridges a Dart method channel to the Tracking SDK on Android. registerWith binds one handler,
 * which holds the Application, to the channel. Each incoming call is dispatched by method name,
 * reads its optional string arguments, calls the matching static Tracking method and answers Dart.
 * getChannel reads the distribution channel from the app's manifest meta-data, both at init and
 * when Dart asks for it directly.
 */
package com.qw.dorbedor.plugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.qw.dorbedor.utils.LogUtils;
import com.reyun.tracking.sdk.Tracking;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterTrackingIOPlugins implements MethodChannel.MethodCallHandler {

    private static final String TAG = "FlutterTrackingIOPlugins";

    private static final String CHANNEL_NAME = "com.qw.flutter.plugins/trackingIO";

    /**
     * Set once by the constructor; passed to Tracking at init and used to look up the package's
     * meta-data.
     */
    private Application mContext;

    // 构造方法
    FlutterTrackingIOPlugins(Application context) {
        this.mContext = context;
    }

    /**
     * Each call sets a new handler for this channel name on the messenger, replacing any handler
     * set there earlier.
     */
    public static void registerWith(BinaryMessenger messenger, Application context) {
        MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(new FlutterTrackingIOPlugins(context));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                LogUtils.d(TAG, "init");
                // A missing appKey argument leaves appkey null, and null is handed to the SDK
                // unchanged.
                String appkey = null;
                if (call.hasArgument("appKey")) {
                    appkey = call.argument("appKey");
                }

                // 流程：获取渠道唯一标识—> 初始化 Tracking
                Tracking.initWithKeyAndChannelId(mContext, appkey, getChannel(mContext));

                // 回调成功
                result.success(null);
                break;
            case "setDebugMode":
                LogUtils.d(TAG, "setDebugMode");

                // Always turns debug mode on; the call reads no argument that could turn it off.
                Tracking.setDebugMode(true);
                result.success(null);
                break;
            case "setLoginSuccessBusiness":
                String uid = null;
                if (call.hasArgument("uid")) {
                    uid = call.argument("uid");
                }
                LogUtils.d(TAG, "setLoginSuccessBusiness, uid = " + uid);
                Tracking.setLoginSuccessBusiness(uid);
                result.success(null);
                break;
            case "setRegisterWithAccountID":
                // Cases share one switch scope, so this reuses the uid declared above, but it must
                // be assigned here because jumping to this case skips that earlier initialization.
                uid = null;
                if (call.hasArgument("uid")) {
                    uid = call.argument("uid");
                }
                LogUtils.d(TAG, "setRegisterWithAccountID, uid = " + uid);
                Tracking.setRegisterWithAccountID(uid);
                result.success(null);
                break;
            case "get_channel_id":
                result.success(getChannel(mContext));
                break;
            default:
                result.notImplemented();
                break;

        }

    }

    /**
     * Returns the META_CHANNEL string from the application's meta-data, or null when the bundle
     * lacks that key; if the package cannot be found by its own name, "_default_" is returned
     * instead.
     */
    public static String getChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("META_CHANNEL");
            LogUtils.d(TAG, "get meta_channel = " + channel);
            return channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "_default_";
        }
    }
}
