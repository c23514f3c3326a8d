/*
 * Builds the login identify packet for the Mars long link and reads the server's reply to it.
 * onLoginSocket turns the login fields from InitConfigParams and IMClient into JSON and writes the
 * packed bytes into the caller's buffer. onLoginResp decides success at once from the reply's
 * command id, then posts the login-state update to this handler's looper, where a repeat login
 * fires the reconnect callback.
 */
package com.dorbedor.im.handler;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dorbedor.im.IMClient;
import com.dorbedor.im.constant.ReqCmdID;
import com.dorbedor.im.constant.RespSuccCmdID;
import com.dorbedor.im.interfaces.IMsgCallback;
import com.dorbedor.im.param.InitConfigParams;
import com.dorbedor.im.util.IMLog;
import com.dorbedor.im.util.ProtocolUtils;
import com.tencent.mars.stn.StnLogic;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class LoginHandler extends Handler {
    private final String TAG = getClass().getSimpleName();

    public LoginHandler(Looper looper) {
        super(looper);
    }

    /**
     * Returns ECHECK_NOW once the packet is in identifyReqBuf; any exception while building or
     * writing it is logged and becomes ECHECK_NEXT.
     */
    public int onLoginSocket(InitConfigParams params, ByteArrayOutputStream identifyReqBuf, ByteArrayOutputStream hashCodeBuffer, int[] reqResp) {
        try {
            Map<String, Object> res = new HashMap<>(8);
            res.put("token", params.token);
            res.put("userId", params.userId);
            res.put("appVersion", IMClient.getInstance().getAppVersion());
            res.put("system", IMClient.getInstance().getSystem());
            res.put("deviceId", IMClient.getInstance().getDeviceId());
            res.put("clientType", IMClient.getInstance().getClientType());
            String content = JSON.toJSONString(res);
            // 日志中不输出 token
            Map<String, Object> logParams = new HashMap<>(res);
            // Only the copy is masked, so content, serialised above, still carries the real token.
            logParams.put("token", "***");
            IMLog.i(TAG, "getLongLinkIdentifyCheckBuffer params:" + JSON.toJSONString(logParams));
            identifyReqBuf.write(ProtocolUtils.packagingToBeByteArraySentMsg(ReqCmdID.CMDID_LOGIN_REQ, content));
            identifyReqBuf.flush();
            return StnLogic.ECHECK_NOW;
        } catch (Exception e) {
            e.printStackTrace();
            IMLog.e(TAG, "getLongLinkIdentifyCheckBuffer data error:" + e.getMessage());
            return StnLogic.ECHECK_NEXT;
        }
    }

    public boolean onLoginResp(InitConfigParams params, byte[] IdentifyMsgBuffer, byte[] hashCodeBuffer, IMsgCallback imCallback) {
        int respCmdID = ProtocolUtils.getReceiveCmdId(IdentifyMsgBuffer);
        // Success depends on the command id alone; the body of the reply is not read here.
        final boolean isSuccess = RespSuccCmdID.CMDID_LOGIN_SUCC_RESP == respCmdID;

        IMLog.i(TAG, "onLongLinkIdentifyResp login isSuccess:" + isSuccess + "  respId:" + respCmdID + "  isInRoom:" + IMClient.getInstance().isInRoom());
        post(new Runnable() {
            @Override
            public void run() {
                //是否是再次登录
                boolean isAgainLogin = IMClient.getInstance().isLoginSuccess();
                // The old flag is read before setLoginSuccess(true), or every successful login
                // would look like a reconnect; a failed reply leaves the flag unchanged.
                if (isSuccess) {
                    IMClient.getInstance().setLoginSuccess(true);
                    if (isAgainLogin && imCallback != null) {
                        IMLog.i(TAG, "断线重连登录成功,是否在房间内:" + IMClient.getInstance().isInRoom());
                        imCallback.onReconnected();
                    }
                }
            }
        });
        // Returned without waiting for the posted update, so isLoginSuccess can still hold its old
        // value when the caller sees true.
        return isSuccess;
    }
}
