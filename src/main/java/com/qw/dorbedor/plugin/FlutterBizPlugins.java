/*
 * Serves the Flutter channel "com.qw.flutter.plugins/biz". registerWith creates the channel, keeps
 * it in a static field and installs one handler instance. onMethodCall matches each incoming
 * method name against the constants below and routes it to WeChat login, sharing or mini-program
 * launch, a device identifier lookup, the loading dialog, APK install or the push token. The
 * static invokeMethod overloads send calls the other way through the same stored channel, and the
 * share branches use them to report shares to Dart. Every branch that receives an appId also
 * copies it into the public static SAPPID, so other code can read the latest value.
 */
package com.qw.dorbedor.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.qw.dorbedor.utils.LogUtils;
import com.qw.dorbedor.utils.MiitHelper;
import com.qw.dorbedor.utils.UmengHelper;
import com.qw.dorbedor.view.LoadingDialog;
import com.qw.dorbedor.wxapi.WechatWrapper;
import com.yiyou.gamesdk.util.TdkUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterBizPlugins implements MethodChannel.MethodCallHandler {
    /**
     * Public method-name constant; nothing in this class sends or matches it.
     */
    public static final String handlerJumpUrl = "handlerJumpUrl";

    /**
     * Static so the static invokeMethod helpers can reach it; each registerWith call replaces it,
     * so only the channel from the most recent registration receives outgoing calls.
     */
    private static MethodChannel channel;
    /**
     * Used for WechatWrapper, Toasts, the loading dialog, the package manager and the telephony
     * service.
     */
    private Context context;
    private static final String TAG = "FlutterBizPlugins";

    /**
     * channel的名字
     */
    private static final String CHANNEL_NAME = "com.qw.flutter.plugins/biz";
    /**
     * 启动微信授权的方法
     */
    private static final String START_WECHAT_AUTH_METHOD = "start_wechat_auth";
    /**
     * 获取IMEI
     */
    private static final String GET_IMEI = "_get_android_imei";
    /**
     * 获取设备的ID
     */
    private static final String GET_DEVICE_ID_METHOD = "get_device_id";
    /**
     * 获取设备的OAID
     */
    private static final String GET_OAID_METHOD = "get_oaid";
    /**
     * 显示加载框的方法
     */
    private static final String SHOW_LOADING = "showLoading";
    /**
     * 隐藏加载框的方法
     */
    private static final String HIDE_LOADING = "hideLoading";
    /**
     * 安装APK的方法
     */
    private static final String INSTALL_APK = "installApk";
    /**
     * 获取友盟PUSH的DEVICE_TOKEN的方法
     */
    private static final String UMENG_DEVICE_TOKEN = "umeng_device_token";
    /**
     * 分享到微信
     */
    private static final String SHARE_METHOD = "share";
    /**
     * 分享视频到微信
     */
    private static final String SHARE_VIDEO_METHOD = "share_video";
    /**
     * 分享视频到微信朋友圈
     */
    private static final String SHARE_VIDEO_MOMENT_METHOD = "share_video_moment";
    /**
     * 分享微信小程序（自定义路径）
     */
    private static final String SHARE_WX_MINIPROGRAM_CUSTOM_PATH = "share_wx_miniprogram_custom_path";
    /**
     * 拉起微信小程序
     */
    private static final String PULL_UP_MINI_PROGRAM = "pull_up_mini_program";
    
    /**
     * 最近一次请求使用的微信appId
     */
    public static String SAPPID;
    /**
     * Keys of the map arguments sent from Dart; the remaining FIELD_ constants below are more keys
     * of the same kind.
     */
    private static final String APP_ID = "appId";
    private static final String FIELD_MSG = "msg";
    private static final String FIELD_CANCANCEL = "canCancel";


    
    /**
     * 分享视频标题
     */
    private static final String FIELD_SHARE_TITLE = "title";
    /**
     * 分享视频videoId
     */
    private static final String FIELD_SHARE_VIDEOID = "videoId";
    /**
     * 分享者的userId
     */
    private static final String FIELD_SHARE_VIDEO_UserId = "sharedUserId";
    /**
     * 分享视频描述
     */
    private static final String FIELD_SHARE_DESC = "desc";
    /**
     * 分享房间roomId
     */
    private static final String FIELD_SHARE_ROOMID = "roomId";
    /**
     * 分享的封面url
     */
    private static final String FIELD_SHARE_COVER_URL = "url";
    /**
     * 拉起小程序路径
     */
    private static final String FIELD_SHARE_PATH = "path";


    /**
     * Created on the first showLoading and then reused, so hideLoading dismisses the same dialog
     * that was shown.
     */
    private LoadingDialog loadingDialog;

    /**
     * Private: instances are created only by registerWith.
     */
    private FlutterBizPlugins(Context context) {
        this.context = context;
    }

    /**
     * Must run before any invokeMethod call has an effect, because it is the only place the static
     * channel is assigned.
     */
    public static void registerWith(BinaryMessenger messenger, Context context) {
        channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(new FlutterBizPlugins(context));
    }

    /**
     * 用于向Flutter发送事件
     *
     * @param method Flutter中定义的method
     * @param params 要发送的参数
     */
    public static void invokeMethod(String method, Object params) {
        // Before registerWith has run the call is silently dropped, so callers get no error and no
        // reply.
        if (channel != null) {
            channel.invokeMethod(method, params);
        }
    }

    /**
     * 用于向Flutter发送事件
     *
     * @param method Flutter中定义的method
     * @param params 要发送的参数
     */
    public static void invokeMethod(String method, Object params, MethodChannel.Result result) {
        // Same as the overload above, but Dart's answer or error is delivered to result; if the
        // channel is not set, result is never called.
        if (channel != null) {
            channel.invokeMethod(method, params, result);
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        // Dispatch compares the method name by exact, case-sensitive string equality against each
        // constant in turn.
        final String method = methodCall.method;
        LogUtils.d(TAG, "onMethodCall:" + method);
        if (START_WECHAT_AUTH_METHOD.equals(method)) {
            //启动微信的OAuth2.0授权登录
            String appId = null;
            // appId is optional; when absent, WechatWrapper.create receives null and SAPPID keeps
            // its previous value.
            if(methodCall.hasArgument(APP_ID)){
                appId = methodCall.argument(APP_ID);
                SAPPID = appId;
            }
            WechatWrapper wechat = WechatWrapper.create(context, appId);
            // The Result is handed to the wrapper, which must answer it; this branch itself never
            // calls result.
            wechat.startWechatLoginAuth(context, result);
        } else if (GET_DEVICE_ID_METHOD.equals(method)) {
            //获取设备ID
            result.success(TdkUtil.getDeviceId());
        }  else if (GET_OAID_METHOD.equals(method)) {
            //获取设备OAID
            final Handler handler = new Handler();
            // The Handler created just above is bound to the calling thread's looper, so the OAID
            // reply and the timeout both run on that one thread and the replied flag needs no
            // locking.
            final long startTime = System.currentTimeMillis();
            // 保证只回复一次
            final boolean[] replied = {false};
            // Fires 2000 ms after the request is made (see the postDelayed below) and answers
            // "ERROR_UNRETURN" only if the OAID has not already been sent.
            final Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (!replied[0]) {
                        replied[0] = true;
                        result.success("ERROR_UNRETURN");
                    }
                }
            };
            // MiitHelper's callback is moved onto the handler thread; there it cancels the pending
            // timeout and replies only if nothing was sent yet. Example: a callback at 500 ms
            // replies with the OAID and removes the timeout; a callback at 2500 ms finds replied
            // already true after the timeout's "ERROR_UNRETURN", so the late OAID is dropped.
            MiitHelper.getId(context, new MiitHelper.AppIdsUpdater() {
                @Override
                public void onResult(final String oaid) {
                    LogUtils.d(TAG, "回调OAID耗时:" + (System.currentTimeMillis() - startTime) + "ms");
                    LogUtils.d(TAG, "回调OAID:" + oaid);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(timeoutTask);
                            if (!replied[0]) {
                                replied[0] = true;
                                result.success(oaid);
                            }
                        }
                    });
                }
            });
            //超过两秒没回来，就不等了
            handler.postDelayed(timeoutTask, 2000);
        } else if (SHARE_METHOD.equals(method)) {
            //分享到微信
            String title = null;
            // Every share field is optional; a missing key leaves the value null.
            String desc = null;
            String coverUrl = null;
            String roomId = null;
            String appId = null;
            if (methodCall.hasArgument(APP_ID)) {
            	appId = methodCall.argument(APP_ID);
                SAPPID = appId;
            }
            if (methodCall.hasArgument(FIELD_SHARE_TITLE)) {
                title = methodCall.argument(FIELD_SHARE_TITLE);
            }
            if (methodCall.hasArgument(FIELD_SHARE_COVER_URL)) {
                coverUrl = methodCall.argument(FIELD_SHARE_COVER_URL);
            }
            if (methodCall.hasArgument(FIELD_SHARE_DESC)) {
                desc = methodCall.argument(FIELD_SHARE_DESC);
            }
            if (methodCall.hasArgument(FIELD_SHARE_ROOMID)) {
                roomId = methodCall.argument(FIELD_SHARE_ROOMID);
            }

            // The share happens only when both title and roomId are non-empty; otherwise nothing
            // is shared and no report event is sent.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(roomId)) {
                WechatWrapper wechat = WechatWrapper.create(context, appId);
                wechat.share(context, title, desc, roomId, coverUrl);
                // Reports the room to Dart over the reverse channel as soon as wechat.share
                // returns.
                invokeMethod("reportShareRoomEvent",roomId);
            }
            // Answers null in every case, so Dart cannot tell whether a share was started.
            result.success(null);
        } else if (SHARE_VIDEO_METHOD.equals(method)) {
            //分享视频到微信
            LogUtils.d(TAG, "onMethodCall:" + method + "videoId:" );
            String appId = null;
            String title = null;
            String desc = null;
            String coverUrl = null;
            String videoId = null;
            String sharedUserId = null;
            // Optional extra map from "otherParamsMap", passed to shareVideo; null when the key is
            // absent.
            Map<String,Object> params = null;
            if (methodCall.hasArgument(APP_ID)) {
                appId = methodCall.argument(APP_ID);
                SAPPID = appId;
            }
            if (methodCall.hasArgument(FIELD_SHARE_TITLE)) {
                title = methodCall.argument(FIELD_SHARE_TITLE);
            }
            if (methodCall.hasArgument(FIELD_SHARE_COVER_URL)) {
                coverUrl = methodCall.argument(FIELD_SHARE_COVER_URL);
            }
            if (methodCall.hasArgument(FIELD_SHARE_DESC)) {
                desc = methodCall.argument(FIELD_SHARE_DESC);
            }
            if (methodCall.hasArgument(FIELD_SHARE_VIDEOID)) {
                videoId = methodCall.argument(FIELD_SHARE_VIDEOID);
            }
            if (methodCall.hasArgument(FIELD_SHARE_VIDEO_UserId)) {
                sharedUserId = methodCall.argument(FIELD_SHARE_VIDEO_UserId);
            }
            if (methodCall.hasArgument("otherParamsMap")) {
                params = methodCall.argument("otherParamsMap");
            }

            // Built before the check, so it may hold null values; it is sent only when the share
            // below actually runs.
            Map<String,String> invokeParam = new HashMap<>();
            invokeParam.put("videoId",videoId);
            invokeParam.put("sharedUserId",sharedUserId);
            LogUtils.d(TAG, "onMethodCall:" + method + "videoId:" + videoId + "url" + coverUrl);

            // Requires a non-empty title and videoId; desc, coverUrl and params may be null.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(videoId)) {
                WechatWrapper wechat = WechatWrapper.create(context, appId);
                wechat.shareVideo(context, title, desc, videoId, coverUrl,params);
                invokeMethod("reportShareVideoEvent",invokeParam);
            }
            result.success(null);
        }else if (SHARE_WX_MINIPROGRAM_CUSTOM_PATH.equals(method)) {
            //分享微信小程序（自定义路径）
            LogUtils.d(TAG, "onMethodCall:" + method + "videoId:" );
            String appId = null;
            String title = null;
            String desc = null;
            String coverUrl = null;
            String path = null;
            Map<String,Object> params = null;
            if (methodCall.hasArgument(APP_ID)) {
                appId = methodCall.argument(APP_ID);
                SAPPID = appId;
            }
            if (methodCall.hasArgument(FIELD_SHARE_TITLE)) {
                title = methodCall.argument(FIELD_SHARE_TITLE);
            }
            if (methodCall.hasArgument(FIELD_SHARE_COVER_URL)) {
                coverUrl = methodCall.argument(FIELD_SHARE_COVER_URL);
            }
            if (methodCall.hasArgument(FIELD_SHARE_DESC)) {
                desc = methodCall.argument(FIELD_SHARE_DESC);
            }
            if (methodCall.hasArgument(FIELD_SHARE_PATH)) {
                path = methodCall.argument(FIELD_SHARE_PATH);
            }
            if (methodCall.hasArgument("otherParamsMap")) {
                params = methodCall.argument("otherParamsMap");
            }

            // Needs a non-empty title and path; otherwise the call is only logged as an error and
            // Dart still gets a null reply.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(path)) {
                WechatWrapper wechat = WechatWrapper.create(context, appId);
                wechat.shareWxMiniProgramCustom(context, title, desc, path, coverUrl,params);
            } else {
                LogUtils.e(TAG, "SHARE_WX_MINIPROGRAM_CUSTOM_PATH , title or path is null!!");
            }
            result.success(null);
        }else if (SHARE_VIDEO_MOMENT_METHOD.equals(method)) {
            //分享视频到微信朋友圈
            LogUtils.d(TAG, "onMethodCall:" + method);
            String appId = null;
            String videoId = null;
            String videoHash = null;
            String videoCoverUrl = null;
            String videoTitle = null;
            String desc = null;

            if (methodCall.hasArgument(APP_ID)) {
                appId = methodCall.argument(APP_ID);
                SAPPID = appId;
            }
            if (methodCall.hasArgument(FIELD_SHARE_VIDEOID)) {
                videoId = methodCall.argument(FIELD_SHARE_VIDEOID);
            }
            if (methodCall.hasArgument("videoHash")) {
                videoHash = methodCall.argument("videoHash");
            }
            if (methodCall.hasArgument("videoCoverUrl")) {
                videoCoverUrl = methodCall.argument("videoCoverUrl");
            }
            if (methodCall.hasArgument("videoTitle")) {
                videoTitle = methodCall.argument("videoTitle");
            }
            if (methodCall.hasArgument(FIELD_SHARE_DESC)) {
                desc = methodCall.argument(FIELD_SHARE_DESC);
            }

            // All four of videoId, videoHash, videoTitle and videoCoverUrl must be non-empty; desc
            // may be null. On failure the user sees a Toast instead.
            if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoHash)
                && !TextUtils.isEmpty(videoTitle) && !TextUtils.isEmpty(videoCoverUrl)) {
                LogUtils.d(TAG, "share_video_moment params, videoId = " + videoId + " videoHash = " + videoHash 
                    + " videoCoverUrl = " + videoCoverUrl + " videoTitle = videoTitle" + videoTitle);
                WechatWrapper wechat = WechatWrapper.create(context, appId);
                wechat.shareVideoToWXMoment(context, videoId, videoHash, videoCoverUrl, videoTitle, desc);
            } else {
                LogUtils.w(TAG, "share_video_moment params error, videoId = " + videoId + " videoHash = " + videoHash 
                    + " videoCoverUrl = " + videoCoverUrl + " videoTitle = videoTitle" + videoTitle);
                Toast.makeText(context, "分享朋友圈参数不正确", Toast.LENGTH_SHORT).show();
            }
            result.success(null);
        }else if (PULL_UP_MINI_PROGRAM.equals(method)) {
        	// 拉起微信小程序
        	LogUtils.d(TAG, "onMethodCall:" + method);
            String appId = null;
            String path = null;
            // Default mini-program type when no "type" argument is sent.
            int type = 0;
            if (methodCall.hasArgument(APP_ID)) {
                appId = methodCall.argument(APP_ID);
                SAPPID = appId;
            }
            if (methodCall.hasArgument(FIELD_SHARE_PATH)) {
                path = methodCall.argument(FIELD_SHARE_PATH);
            }
            if (methodCall.hasArgument("type")) {
                // The type arrives as a String and is parsed into an int, e.g. "2" becomes 2.
                String typeString = methodCall.argument("type");
                type = Integer.parseInt(typeString);
            }

            // Unlike the share branches, this one requires a non-empty appId as well as a path.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(path)) {
            	WechatWrapper wechat = WechatWrapper.create(context, appId);
                wechat.pullUpMiniProgram(context, path, type);
            } else {
                LogUtils.w(TAG, "pull_up_mini_program params error, path = " + path + " type = " + type);
                Toast.makeText(context, "拉起小程序参数不正确", Toast.LENGTH_SHORT).show();
            }
            result.success(null);
        } else if (SHOW_LOADING.equals(method)) {
            // Defaults: an empty message and a cancelable dialog when the keys are missing.
            String msg = "";
            if (methodCall.hasArgument(FIELD_MSG)) {
                msg = methodCall.argument(FIELD_MSG);
            }
            boolean canCancel = true;
            if (methodCall.hasArgument(FIELD_CANCANCEL)) {
                // The argument is unboxed into a boolean, so Dart must send a bool under this key.
                canCancel = methodCall.argument(FIELD_CANCANCEL);
            }
            showLoading(msg, canCancel);
            result.success(null);
        } else if (HIDE_LOADING.equals(method)) {
            hideLoading();
            result.success(null);
        } else if (INSTALL_APK.equals(method)) {
            // The arguments object is taken as the bare path string, not a map.
            String path = (String) methodCall.arguments;
            LogUtils.d(TAG, "INSTALL_APK, path = " + path);
            installApk(new File(path), context, result);
        } else if (UMENG_DEVICE_TOKEN.equals(method)) {
            // Returns whatever UmengHelper.sDeviceToken holds at the moment of the call.
            result.success(UmengHelper.sDeviceToken);
        } else if (GET_IMEI.equals(method)) {
            // May answer null (no permission or an exception), an empty string, or the identifier;
            // see getImei.
            result.success(getImei(context));
        }
    }


    /**
     * Lazily creates the dialog on first use; later calls only update its message and cancel flag.
     */
    private void showLoading(String msg, boolean cancel) {
        if (loadingDialog == null && context != null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showLoadDialog(msg, cancel);
    }

    /**
     * Does nothing if showLoading has never created the dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoadDialog();
        }
    }

    /**
     * 安装apk
     *
     * @param file    文件
     * @param context 上下文
     */
    private void installApk(File file, Context context, MethodChannel.Result result) {
        // Answers true whenever no exception is thrown, even when no activity matched and nothing
        // was started; any exception answers false.
        try {
            Intent intent = new Intent();
            // 执行动作
            intent.setAction(Intent.ACTION_VIEW);
            // 执行的数据类型
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            //由于没有在Activity环境下启动Activity,设置下面的标签
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(file);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // 验证是否有匹配的activity
            List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
            // Starts the installer only when at least one activity can handle the intent, which
            // avoids ActivityNotFoundException.
            if (infoList != null && infoList.size() > 0) {
                context.startActivity(intent);
            }
            result.success(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "installApk fail, cause = " + e.getCause());
            result.success(false);
        }
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted or an exception such as a
     * SecurityException occurs, "" when the device id is empty, and the id otherwise.
     */
    private static String getImei(Context context) {
        String Imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // The permission is checked before getDeviceId, which requires it.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.w(TAG, "has no permission to get imei!!");
                return Imei;
            }
            Imei = tm.getDeviceId();
            if (TextUtils.isEmpty(Imei)) {
                Imei = "";
            }
            LogUtils.i(TAG, "success get Imei = " + Imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Imei;
    }
}
