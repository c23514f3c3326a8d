/*
 * Lets Dart start file uploads through a method channel and receive their progress and completion
 * over an event channel. registerWith binds one instance to both channels, and that same instance
 * is given to the upload SDK as its progress and completion handler. Callbacks therefore reach
 * whichever event sink is open when they fire. The method call answers at once with the boolean
 * UploadHelper returns; the transfer's outcome arrives later as onProgress and onComplete maps.
 */
package com.qw.dorbedor.plugin;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.qw.dorbedor.utils.FileUtils;
import com.qw.dorbedor.utils.LogUtils;
import com.qw.dorbedor.utils.UploadHelper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterUploadPlugins implements MethodChannel.MethodCallHandler,
        EventChannel.StreamHandler, UpCompletionHandler, UpProgressHandler {


    private static final String TAG = "FlutterUploadPlugins";

    private static final String CHANNEL_NAME = "com.qw.flutter.plugins/upload_method";
    private static final String EVENT_CHANNEL_NAME = "com.qw.flutter.plugins/upload_event";


    private Context mContext;

    /**
     * Set by onListen and cleared by onCancel; upload callbacks that arrive while it is null are
     * only logged.
     */
    private EventChannel.EventSink mEventSink;


    // 构造方法
    FlutterUploadPlugins(Context context) {
        this.mContext = context;
    }

    public static void registerWith(BinaryMessenger messenger, Context context) {
        MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
        EventChannel eventChannel = new EventChannel(messenger, EVENT_CHANNEL_NAME);
        // A single shared instance is needed so the upload callbacks write to the sink opened on
        // the event channel.
        FlutterUploadPlugins instance = new FlutterUploadPlugins(context);
        channel.setMethodCallHandler(instance);
        eventChannel.setStreamHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "upload":
                LogUtils.d(TAG, "开始上传");
                String uid = null;
                if (call.hasArgument("uid")) {
                    uid = call.argument("uid");
                }

                String upToken = null;
                if (call.hasArgument("upToken")) {
                    upToken = call.argument("upToken");
                }

                String filePath = null;
                if (call.hasArgument("filePath")) {
                    filePath = call.argument("filePath");
                }

                String dirPath = null;
                if (call.hasArgument("dirPath")) {
                    dirPath = call.argument("dirPath");
                }

                String fileName = null;
                if (call.hasArgument("fileName")) {
                    fileName = call.argument("fileName");
                }

                String uploadFileType = null;
                if (call.hasArgument("uploadFileType")) {
                    uploadFileType = call.argument("uploadFileType");
                }

                // Custom parameters sent with the upload: uid is always put, even when null, while
                // uploadFileType is added only when Dart supplied it.
                HashMap<String, String> headMap = new HashMap<>();
                headMap.put("x:uid", uid);
                if (uploadFileType != null) {
                    headMap.put("x:uploadFileType", uploadFileType);
                }

                // The MIME type is derived from the file path, and this instance receives
                // progress; CRC checking is off, with no cancellation signal or network-ready
                // handler.
                UploadOptions opt = new UploadOptions(headMap, FileUtils.getMimeType(filePath),
                        false, this, null, null);
                boolean upLoadImageToQNResult = UploadHelper.upLoadImageToQN(uid, upToken, filePath, dirPath, fileName,
                        this, opt);

                // Only the helper's immediate boolean goes back here; whether the upload succeeded
                // is reported later through complete.
                result.success(upLoadImageToQNResult);
                break;
            default:
                result.notImplemented();
                break;

        }

    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        LogUtils.d(TAG, "onListen sink: " + eventSink + " object: " + arguments);
        mEventSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {
        LogUtils.d(TAG, "onCancel sink, object: " + arguments);
        mEventSink = null;
    }

    @Override
    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
        LogUtils.d(TAG, "upLoadImageToQN complete, resp info " + responseInfo + " response "
                + jsonObject);
        if (mEventSink != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("name", "onComplete");
            //是否上传成功
            data.put("isOk", responseInfo.isOK());
            //是否是网络问题
            data.put("isNetworkBroken", responseInfo.isNetworkBroken());

            // The stored key and hash are copied as path and hash when the response body has them;
            // a JSONException is logged, and the map is still sent without those entries.
            if (jsonObject != null) {
                try {
                    if (jsonObject.has("key")) {
                        data.put("path", jsonObject.getString("key"));
                    }
                    if (jsonObject.has("hash")) {
                        data.put("hash", jsonObject.getString("hash"));
                    }
                } catch (JSONException e) {
                    LogUtils.d(TAG, "upLoadImageToQN complete, but get path error, cause : "
                            + e.getCause());
                }
            }

            mEventSink.success(data);
        }
    }

    @Override
    public void progress(String key, double percent) {
        LogUtils.d(TAG, "upLoadImageToQN key = " + key + " progress = " + percent);
        if (mEventSink != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("name", "onProgress");
            data.put("percent", percent);
            if (key.endsWith(".mp4")) {
                data.put("uploadFileType", "video");
            } else if (key.endsWith(".jpg") || key.endsWith(".png")) {
                data.put("uploadFileType", "image");
            }
            mEventSink.success(data);
        }
    }
}
