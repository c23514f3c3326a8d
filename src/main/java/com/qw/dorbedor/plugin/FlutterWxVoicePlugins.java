/*
 * Connects Dart to a cloud speech-dictation SDK. The method channel handles init, start and stop,
 * and the event channel carries recognizer events back as maps keyed by name. init creates the SDK
 * utility from the app id. start then builds a fresh recognizer, applies fixed dictation
 * parameters through setParam and begins listening, while mInitListener and mRecognizerListener
 * forward each callback to the current event sink. stop ends listening on the last recognizer
 * created.
 */
package com.qw.dorbedor.plugin;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.qw.dorbedor.utils.LogUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Locale;

public class FlutterWxVoicePlugins implements MethodChannel.MethodCallHandler,
        EventChannel.StreamHandler {

    private static final String TAG = "FlutterWxVoicePlugins";

    private static final String CHANNEL_NAME = "com.qw.flutter.plugins/wxvoice";
    private static final String EVENT_CHANNEL_NAME = "com.qw.flutter.plugins/wxvoice_event";

    /**
     * Sent to the SDK during init inside an "appid=" parameter string.
     */
    private String appId = "YOUR_IFLYTEK_APP_ID";

    /**
     * Static, so it holds the recognizer from the latest start across all instances; each start
     * overwrites it, and stop acts only on the one stored last.
     */
    private static SpeechRecognizer mIat;

    private Context mContext;

    /**
     * Set by onListen and cleared by onCancel; every listener callback checks it and sends nothing
     * while it is null.
     */
    private EventChannel.EventSink mEventSink;

    // 构造方法
    FlutterWxVoicePlugins(Context context) {
        this.mContext = context;
    }

    /**
     * One instance serves both channels, so the listeners it owns write to the sink that onListen
     * stored on it.
     */
    public static void registerWith(BinaryMessenger messenger, Context context) {
        MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
        EventChannel eventChannel = new EventChannel(messenger, EVENT_CHANNEL_NAME);
        FlutterWxVoicePlugins instance = new FlutterWxVoicePlugins(context);
        channel.setMethodCallHandler(instance);
        eventChannel.setStreamHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            // Answers success straight after createUtility without checking what that call
            // returned.
            case "init":
                // 使用应用程序appid初始化
                SpeechUtility.createUtility(mContext, "appid=" + appId);
                LogUtils.d(TAG, "开始初始化 语音识别");
                result.success(null);
                break;

            case "start":
                // 开始语音听写
                // 1.创建SpeechRecognizer对象
                mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
                // 2.设置听写参数
                setParam();
                // 3.开始听写
                int ret = mIat.startListening(mRecognizerListener);
                // A non-zero return code is shown in a toast. The code, zero or not, is returned to
                // Dart as the call's result.
                if (ret != 0) {
                    Toast.makeText(mContext, String.format(Locale.CHINA,"听写失败(%d)", ret), Toast.LENGTH_SHORT).show();
                }
                result.success(ret);
                break;
            // A stop before any start finds mIat null and stops nothing, but still answers.
            case "stop":
                // 停止语音听写
                if (null != mIat) {
                    mIat.stopListening();
                }
                result.success(null);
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

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        // Receives the outcome of creating the recognizer; a non-zero code shows a toast and is
        // still forwarded as an onInit event carrying that code.
        @Override
        public void onInit(int code) {
            LogUtils.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                Toast.makeText(mContext, "初始化失败", Toast.LENGTH_SHORT).show();
            }
            if (mEventSink != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("name", "onInit");
                data.put("code", code);
                mEventSink.success(data);
            }
        }
    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            LogUtils.d(TAG, "RecognizerListener onBeginOfSpeech");
            if (mEventSink != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("name", "onBeginOfSpeech");
                mEventSink.success(data);
            }
        }

        // Only the numeric error code reaches Dart; the rest of the error appears only in the log.
        @Override
        public void onError(SpeechError error) {
            LogUtils.d(TAG, "RecognizerListener onError ： " + error);
            if (mEventSink != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("name", "onError");
                data.put("code", error.getErrorCode());
                mEventSink.success(data);
            }
        }

        @Override
        public void onEndOfSpeech() {
            LogUtils.d(TAG, "RecognizerListener onEndOfSpeech");
            if (mEventSink != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("name", "onEndOfSpeech");
                mEventSink.success(data);
            }
        }

        // With result_type set to plain in setParam, each result string is text rather than JSON;
        // isLast tells Dart whether more segments will follow.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            LogUtils.d(TAG, "RecognizerListener onResult " + results.getResultString());
            if (mEventSink != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("name", "onResult");
                data.put("results", results.getResultString());
                data.put("isLast", isLast);
                mEventSink.success(data);
            }
        }

        // Only the volume level is forwarded; the audio bytes are counted in the log but never
        // sent.
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            LogUtils.d(TAG, "RecognizerListener onVolumeChanged：" + data.length
                    + ", volume = " + volume);
            if (mEventSink != null) {
                HashMap<String, Object> info = new HashMap<>();
                info.put("name", "onVolumeChanged");
                info.put("volume", volume);
                mEventSink.success(info);
            }
        }

        // All other SDK events are logged only and never reach Dart.
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            LogUtils.d(TAG, "RecognizerListener onEvent, eventType：" + eventType);
        }
    };

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("cloud_grammar", null);
        // setParam writes to mIat, so it only works after start has assigned the recognizer; the
        // two nulls here clear grammar and subject before the dictation settings below are
        // applied.
        mIat.setParameter("subject", null);

        // 设置返回结果格式
        mIat.setParameter("result_type", "plain");
        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");

        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");

        // 设置语音前端点:静音超时时间
        mIat.setParameter("vad_bos", "4000");

        // 设置语音后端点:后端点静音检测时间
        mIat.setParameter("vad_eos", "1000");

        // 设置标点符号，设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");
    }
}
