/*
 * Bridges a Flutter MethodChannel to IMClient. registerWith creates the channel and installs a
 * plugin bound to the registrar's context. onMethodCall reads arguments by name and forwards them
 * to the shared client. The same instance is passed as the IMsgCallback on login, so incoming room
 * messages and reconnect notices go back to Dart over the same channel.
 */
package com.dorbedor.im;

import android.content.Context;

import com.dorbedor.im.interfaces.IMsgCallback;
import com.dorbedor.im.param.InitConfigParams;
import com.dorbedor.im.param.SysConfig;
import com.dorbedor.im.util.IMLog;
import com.dorbedor.im.util.MsgUtils;
import com.dorbedor.xlog.XLogWrapper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

public class ImPlugin implements MethodChannel.MethodCallHandler, IMsgCallback {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static, so invokeMethod uses whichever channel registerWith created last; it is null until
     * then.
     */
    private static MethodChannel channel;
    private static final String CHANNEL_NAME = "com.qw.im.plugins/im";
    private PluginRegistry.Registrar registrar;
    private TextureRegistry textures;
    private Context mContext;

    /**
     * The no-argument constructor leaves registrar, textures and context unset.
     */
    public ImPlugin() {

    }

    private ImPlugin(PluginRegistry.Registrar _registrar) {
        this.registrar = _registrar;
        this.textures = registrar.textures();
        this.mContext = registrar.context();
    }

    public static void registerWith(PluginRegistry.Registrar _registrar) {
        channel = new MethodChannel(_registrar.messenger(), CHANNEL_NAME);
        ImPlugin plugin = new ImPlugin(_registrar);
        channel.setMethodCallHandler(plugin);
    }

    /**
     * Events are dropped silently while no channel exists.
     */
    private void invokeMethod(String methodName, Object params) {
        if (channel != null) {
            channel.invokeMethod(methodName, params);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        switch (method) {
            case "isInit":
                result.success(IMClient.getInstance().isInit());
                break;
            case "init":
                // "init" here only sets up logging; the IM session itself is started by "login".
                boolean isConsoleLogOpen = MsgUtils.toBoolValue(call.<Boolean>argument("isConsoleLogOpen"));
                XLogWrapper.getInstance().init(mContext, isConsoleLogOpen);
                result.success(null);
                break;
            case "onDestroy":
                // Always answers true, since onDestroy returns true in every case.
                result.success(IMClient.getInstance().onDestroy());
                break;
            case "log":
                String levelName = call.<String>argument("level");
                String tag = call.<String>argument("tag");
                String msg = call.<String>argument("msg");
                boolean isIMLog = MsgUtils.toBoolValue(call.<Boolean>argument("isIMLog"));
                XLogWrapper.getInstance().printLog(isIMLog, levelName, tag, msg);
                result.success(null);
                break;
            case "login":
                // Both maps are turned into config objects; checking them and answering the result
                // is left to IMClient.init.
                Map<String, Object> configMap = call.argument("sysConfig");
                Map<String, Object> initConfigMap = call.argument("loginParams");
                SysConfig sysConfig = SysConfig.fromJsonMap(configMap);
                InitConfigParams initConfigParams = InitConfigParams.fromJsonMap(initConfigMap);
                IMClient.getInstance().init(mContext, sysConfig, initConfigParams, result, this);
                break;
            case "sendRoomMsg":
                String content = call.<String>argument("content");
                String roomId = call.<String>argument("roomId");
                IMClient.getInstance().sendRoomMsg(content, roomId, result);
                break;
            case "sendRoomCmd":
                Map<String, Object> params = call.argument("params");
                int cmdId = MsgUtils.numberToIntValue(call.<Number>argument("cmdId"));
                boolean isNeedServerResp = MsgUtils.toBoolValue(call.<Boolean>argument("isNeedServerResp"));
                IMClient.getInstance().sendRoomCommand(cmdId, params, isNeedServerResp, result);
                break;
            case "enterRoom":
                boolean isReconnect = MsgUtils.toBoolValue(call.<Boolean>argument("isReconnect"));
                IMClient.getInstance().enterRoom(call.<String>argument("roomId"), isReconnect, result);
                break;
            case "logoutRoom":
                // Reuses the roomId variable declared in the sendRoomMsg case, since all cases
                // share one switch scope.
                roomId = call.<String>argument("roomId");
                IMClient.getInstance().logoutRoom(roomId, result);
                break;
            case "reconnect":
                // Answered with null at once, even when the client is not initialised and nothing
                // happens.
                IMClient.getInstance().reconnect();
                result.success(null);
                break;
            default:
                IMLog.w(TAG, "onMethodCall other:" + method);
                // Unknown methods are answered with success and an error string rather than
                // notImplemented.
                result.success("native no define method error");
                break;
        }
    }
    @Override
    public void onReceivedMsg(String roomId, int cmdId, String contentJson) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("contentJson", contentJson);
        params.put("roomId", roomId);
        params.put("cmdId", cmdId);
        invokeMethod("onReceivedMsg", params);//向flutter 发送消息
    }

    @Override
    public void onReconnected() {
        // Sent with no arguments; Dart only learns that the link reconnected.
        invokeMethod("onReconnected", null);//向flutter 发送消息
    }
}
