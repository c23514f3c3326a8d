/*
 * Wraps the Mars networking stack in one shared client that the Flutter plugin drives. init checks
 * the two config objects and tears down any earlier session. It then installs the three Mars
 * callbacks, points the long link at the configured host and port, connects, and registers a
 * connectivity receiver; the room calls pass their isInit check only after this. Each room call
 * builds a request bean and passes it to sendMsg, which queues a TaskWrapper carrying the Flutter
 * result in TaskHandler and then starts a Mars task. onDestroy undoes init and resets the flags
 * and configs.
 */
package com.dorbedor.im;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.dorbedor.im.bean.BaseMsg;
import com.dorbedor.im.bean.EnterRoomBean;
import com.dorbedor.im.bean.LogoutRoomBean;
import com.dorbedor.im.bean.SendCmdBean;
import com.dorbedor.im.bean.SendMsgBean;
import com.dorbedor.im.callback.AppLogicCallBack;
import com.dorbedor.im.callback.SdtLogicCallBack;
import com.dorbedor.im.callback.StnLogicCallBack;
import com.dorbedor.im.constant.Const;
import com.dorbedor.im.constant.ReqCmdID;
import com.dorbedor.im.constant.ResultCode;
import com.dorbedor.im.interfaces.IMsgCallback;
import com.dorbedor.im.param.InitConfigParams;
import com.dorbedor.im.param.SysConfig;
import com.dorbedor.im.task.TaskHandler;
import com.dorbedor.im.task.TaskWrapper;
import com.dorbedor.im.util.IMLog;
import com.dorbedor.xlog.XLogWrapper;
import com.tencent.mars.BaseEvent;
import com.tencent.mars.Mars;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class IMClient {
    private final String TAG = this.getClass().getSimpleName();
    private BaseEvent.ConnectionReceiver connectionReceiver;

    private boolean isInit = false; //标记初始化
    private boolean isInRoom = false; //是否进入房间
    private boolean isLoginSuccess = false;//是否登录成功

    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static final IMClient INSTANCE = new IMClient();
    /**
     * Holds the application context, so no activity is kept alive by this static field.
     */
    private static Context mAppContext;

    private InitConfigParams initConfigInfo;
    private SysConfig sysConfig;

    /**
     * The three callbacks are created once and reused across init cycles; init binds config and
     * the message callback on stnLogicCallBack, and onDestroy sets them back to null.
     */
    private AppLogicCallBack appLogicCallBack = new AppLogicCallBack();
    private StnLogicCallBack stnLogicCallBack = new StnLogicCallBack();
    private SdtLogicCallBack sdtLogicCallBack = new SdtLogicCallBack();

    private IMClient() {
    }

    public static IMClient getInstance() {
        return INSTANCE;
    }

    /**
     * sdk 初始化
     * @param context
     * @param sysConfig
     * @param initConfigInfo
     */
    public synchronized void init(Context context, SysConfig sysConfig, InitConfigParams initConfigInfo,
                                  MethodChannel.Result result, IMsgCallback imMsgCallback) {
        // The application context is what the receiver registration and Mars.init later use.
        mAppContext = context.getApplicationContext();
        // Logging starts before validation so the parameter error below can be written; a null
        // sysConfig means console logging is off.
        XLogWrapper.getInstance().init(context,
                sysConfig != null && sysConfig.isConsoleLogOpen);

        // Invalid input is answered with a bare PARAMS_ERROR code, not a map, and any running
        // session is left as it was.
        if (sysConfig == null || !sysConfig.checkData() || initConfigInfo == null || !initConfigInfo.checkData()) {
            IMLog.e(TAG, "init() initConfigInfo data is error");
            result.success(ResultCode.PARAMS_ERROR);
            return;
        }
        // A second init first tears down the old session, so receivers, callbacks and Mars tasks
        // from it are not left running.
        if (isInit) {
            onDestroy();
        }
        this.sysConfig = sysConfig;
        this.initConfigInfo = initConfigInfo;
        // The STN callback gets the login config and message callback before Mars is started and
        // the link opened.
        stnLogicCallBack.setInitConfigInfo(initConfigInfo);
        stnLogicCallBack.setMsgCallback(imMsgCallback);
        IMLog.i(TAG, "\ninit() sysConfig:" + sysConfig.toString()
                + "\ninitConfigInfo:" + initConfigInfo.toString());
        AppLogic.setCallBack(appLogicCallBack);
        StnLogic.setCallBack(stnLogicCallBack);
        SdtLogic.setCallBack(sdtLogicCallBack);

        // Mars is given a Handler on the main looper.
        Mars.init(mAppContext, new Handler(Looper.getMainLooper()));
        // Only one port is supplied, wrapped in a one-element array.
        StnLogic.setLonglinkSvrAddr(sysConfig.ip, new int[]{sysConfig.port});
        Mars.onCreate(true);
        // Marks the app as foreground before asking Mars to make sure the long link is connected.
        BaseEvent.onForeground(true);
        StnLogic.makesureLongLinkConnected();
        registerReceiver();
        //进行初始化 配置
        isInit = true;
        // Success, like the parameter error, is returned as a bare code.
        result.success(ResultCode.SUCCESS);
    }

    /**
     * Keeps the receiver in a field so unRegisterReceiver can remove it; does nothing if no
     * context has been set.
     */
    private void registerReceiver() {
        if (mAppContext != null) {
            connectionReceiver = new BaseEvent.ConnectionReceiver();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            mAppContext.registerReceiver(connectionReceiver, filter);
        }
    }

    /**
     * Nulling the field makes a repeated call a no-op instead of unregistering twice.
     */
    private void unRegisterReceiver() {
        if (mAppContext != null && connectionReceiver != null) {
            mAppContext.unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }
    /**
     * @param strMethod
     */
    private synchronized boolean isInit(String strMethod) {
        if (!isInit) {
            IMLog.e(TAG, "call " + strMethod + "(), IM not initialized!!!");
        }
        return isInit && sysConfig != null && initConfigInfo != null;
    }

    /**
     * 发送互动说内容
     * @param content
     * @param roomId
     * @param result
     */
    public void sendRoomMsg(String content, String roomId, MethodChannel.Result result) {
        if (isInit("sendRoomMsg")) {
            IMLog.i(TAG, "sendRoomMsg");
            SendMsgBean sendBean = new SendMsgBean();
            sendBean.setContent(content);
            sendBean.setRoomId(roomId);
            // The sender id comes from the login params stored by init.
            sendBean.setUserId(initConfigInfo.userId);
            // Room messages always wait for a server answer.
            sendMsg(ReqCmdID.CMDID_ROOM_SEND_MSG_REQ, sendBean, result, Const.SEND_MSG_TIMEOUT, true);
        } else {
            // Uninitialised calls are answered with a map holding NO_INIT under "code", unlike
            // init's bare code.
            Map<String, Object> map = new HashMap<>(2);
            map.put("code", ResultCode.NO_INIT);
            result.success(map);
        }
    }
    public Context getContext() {
        return mAppContext;
    }

    public synchronized boolean isInit() {
        return isInit;
    }


    /**
     * 发送自定义命令
     *
     * @param cmdId            cmd id
     * @param params           参数
     * @param isNeedServerResp 是否需要服务响应， true 则等待服务返回
     */
    public void sendRoomCommand(int cmdId, Map<String, Object> params, boolean isNeedServerResp, MethodChannel.Result result) {
        if (isInit("sendRoomCommand")) {
            IMLog.i(TAG, "sendRoomCommand");
            // A null params map is rejected with PARAMS_ERROR before any task is created.
            if (params == null) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("code", ResultCode.PARAMS_ERROR);
                result.success(map);
                return;
            }
            SendCmdBean sendBean = new SendCmdBean();
            sendBean.setParams(params);
            // Commands use the action timeout and let the caller choose whether to wait for a
            // server answer.
            sendMsg(cmdId, sendBean, result, Const.SEND_ACTION_TIMEOUT, isNeedServerResp);
        } else {
            Map<String, Object> map = new HashMap<>(2);
            map.put("code", ResultCode.NO_INIT);
            result.success(map);
        }
    }

    /**
     * 进入房间
     * @param roomId
     * @param isReconnect
     */
    public void enterRoom(String roomId, boolean isReconnect, MethodChannel.Result result) {
        if (isInit("enterRoom")) {
            IMLog.i(TAG, "enterRoom roomId:" + roomId);
           // The in-room flag is set as soon as the request is sent, before any server answer.
           isInRoom = true;
            EnterRoomBean enterRoomBean = new EnterRoomBean();
            enterRoomBean.setRoomId(roomId);
            // The reconnect flag is sent as 1 or 0.
            enterRoomBean.setReconnect(isReconnect ? 1 : 0);
            sendMsg(ReqCmdID.CMDID_ENTER_ROOM_REQ, enterRoomBean, result, Const.LOGIN_ROOM_TIMEOUT,true);
        } else {
            Map<String, Object> map = new HashMap<>(2);
            map.put("code", ResultCode.NO_INIT);
            result.success(map);
        }
    }

    /**
     * 重连
     */
    public void reconnect() {
        if (isInit("reconnect")) {
            IMLog.i(TAG, "reconnect");
            // Repeats init's foreground and connect steps without reconfiguring the address or
            // callbacks.
            BaseEvent.onForeground(true);
            StnLogic.makesureLongLinkConnected();
        }
    }

    /**
     * 退出房间
     *
     * @param roomId
     */
    public void logoutRoom(String roomId, MethodChannel.Result result) {
        if (isInit("logoutRoom")) {
            IMLog.i(TAG, "logoutRoom roomId:" + roomId);
            // Cleared before the logout request is sent, whatever its outcome.
            isInRoom = false;
            LogoutRoomBean logoutRoomBean = new LogoutRoomBean();
            logoutRoomBean.setRoomId(roomId);
            sendMsg(ReqCmdID.CMDID_LOGOUT_ROOM_REQ, logoutRoomBean, result, Const.LOGOUT_ROOM_TIMEOUT,true);
        } else {
            Map<String, Object> map = new HashMap<>(2);
            map.put("code", ResultCode.NO_INIT);
            result.success(map);
        }
    }

    private void sendMsg(int cmdId, BaseMsg baseMsg, MethodChannel.Result result,
                         int timeOut, boolean isNeedServerResp) {
        // Builds a send-only Mars task with flow and frequency limits off; userContext carries the
        // bean's msgId.
        StnLogic.Task sendTask = new StnLogic.Task();
        sendTask.cmdID = cmdId;
        sendTask.channelSelect = 2;
        sendTask.limitFlow = false;
        sendTask.limitFrequency = false;
        sendTask.sendOnly = true;
        sendTask.needAuthed = false;
        sendTask.userContext = baseMsg.msgId;

        // The wrapper holds the task, bean, Flutter result and timeout, and is queued in
        // TaskHandler before Mars starts the task.
        TaskWrapper taskWrapper = new TaskWrapper(sendTask, baseMsg, result, timeOut);
        taskWrapper.isNeedServerResp = isNeedServerResp;
        TaskHandler.getInstance().addTask(taskWrapper);
        StnLogic.startTask(sendTask);
    }


    /**
     * Returns true whether or not a session existed; teardown runs only when initialised.
     */
    public synchronized boolean onDestroy() {
        if(isInit("onDestroy")){
            IMLog.i(TAG, "onDestroy()");
            //解除消息回调
            if (null != stnLogicCallBack) {
                // Detaching the callbacks first keeps late Mars events from reaching the old
                // config or Flutter callback.
                stnLogicCallBack.setInitConfigInfo(null);
                stnLogicCallBack.setMsgCallback(null);
            }
            // Flushes buffered logs before the stack is shut down.
            XLogWrapper.getInstance().appenderFlush();
            unRegisterReceiver();
            //清除消息发送队列
            TaskHandler.getInstance().clear();
            StnLogic.clearTask();
            Mars.onDestroy();
            isLoginSuccess = false;
            isInRoom = false;
            sysConfig = null;
            initConfigInfo = null;
            // Cleared last, after all resources are released.
            isInit = false;
        }
        return true;
    }


    /**
     * These getters fall back to defaults when there is no session.
     */
    public synchronized String getAppVersion() {
        return null == sysConfig ? Const.DEFAULT_APP_VERSION : sysConfig.appVersion;
    }

    public synchronized String getSystem() {
        return null == sysConfig ? Const.DEFAULT_SYSTEM : sysConfig.system;
    }

    public synchronized String getDeviceId() {
        return null == sysConfig ? Const.DEFAULT_DEVICE_ID : sysConfig.deviceId;
    }

    /**
     * Not synchronized, unlike the config getters; the setter lets other classes update the flag.
     */
    public boolean isInRoom() {
        return isInRoom;
    }

    public void setInRoom(boolean inRoom) {
        isInRoom = inRoom;
    }

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    /**
     * Reset here and in onDestroy; set through this setter by other classes.
     */
    public void setLoginSuccess(boolean loginSuccess) {
        isLoginSuccess = loginSuccess;
    }

    public String getClientType() {
        return Const.CLIENT_TYPE;
    }

}
