/*
 * Routes Mars STN network callbacks to the app's handlers: outgoing requests are packed by
 * SendHandler, long-link login packing and its reply go to LoginHandler, and server pushes go to
 * PushHandler. The msgCallback and initConfigInfo fields are read each time a callback fires, so
 * values set through the setters only affect later calls. Push and login results reach the app
 * through msgCallback. The remaining callbacks only log and return fixed values.
 */
package com.dorbedor.im.callback;

import android.os.Looper;

import com.dorbedor.im.handler.LoginHandler;
import com.dorbedor.im.handler.PushHandler;
import com.dorbedor.im.handler.SendHandler;
import com.dorbedor.im.interfaces.IMsgCallback;
import com.dorbedor.im.param.InitConfigParams;
import com.dorbedor.im.util.IMLog;
import com.tencent.mars.stn.StnLogic;

import java.io.ByteArrayOutputStream;

public class StnLogicCallBack implements StnLogic.ICallBack {

    private final String TAG = getClass().getSimpleName();
    private PushHandler onPushHandler;
    private LoginHandler onLoginHandler;
    private SendHandler onSendHandler;
    private IMsgCallback msgCallback;
    private InitConfigParams initConfigInfo;

    public StnLogicCallBack() {
        // Push and login handlers are given the main thread's Looper; SendHandler is built without
        // one.
        onPushHandler = new PushHandler(Looper.getMainLooper());
        onLoginHandler = new LoginHandler(Looper.getMainLooper());
        onSendHandler = new SendHandler();
    }

    public void setMsgCallback(IMsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    public void setInitConfigInfo(InitConfigParams initConfigInfo) {
        this.initConfigInfo = initConfigInfo;
    }

    @Override
    public String[] onNewDns(final String host) {
        IMLog.d(TAG, "onNewDns host:" + host);
        // Returning null supplies no custom addresses for the host.
        return null;
    }

    @Override
    public void onPush(int cmdId, final byte[] data) {
        onPushHandler.onPush(cmdId, data, msgCallback);
    }

    /**
     * 打包发送消息
     */
    @Override
    public boolean req2Buf(int taskID, final Object userContext, final ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect) {
        // All arguments pass through unchanged; errCode is the array slot through which
        // SendHandler can report an error back to Mars.
        return onSendHandler.onPackageSendMsg(taskID,userContext,reqBuffer,errCode,channelSelect);
    }

    @Override
    public int buf2Resp(int taskID, final Object userContext, final byte[] respBuffer, int[] errCode, final int channelSelect) {
        IMLog.d(TAG, "buf2Resp taskID:" + taskID);

        // The response bytes are not read; every task reports StnLogic.RESP_FAIL_HANDLE_NORMAL.
        return StnLogic.RESP_FAIL_HANDLE_NORMAL;
    }

    @Override
    public int onTaskEnd(int taskID, final Object userContext, int errType, int errCode) {
        IMLog.d(TAG, "onTaskEnd taskID:" + taskID + "   errType:" + errType + "   errCode:" + errCode);
        // The error code Mars passed in is returned unchanged.
        return errCode;
    }

    @Override
    public void trafficData(final int send, final int recv) {
        IMLog.d(TAG, "trafficData send:" + send + "   recv:" + recv);
    }

    @Override
    public void reportConnectInfo(int status, int longlinkstatus) {
        IMLog.d(TAG, "reportConnectInfo status:" + status + "    longlinkstatus:" + longlinkstatus);

    }

    /**
     * 打包登录的请求
     */
    @Override
    public int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf, ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID) {
        // The handler fills identifyReqBuf, hashCodeBuffer and the reqRespCmdID out-array from the
        // current initConfigInfo.
        return onLoginHandler.onLoginSocket(initConfigInfo, identifyReqBuf, hashCodeBuffer, reqRespCmdID);
    }

    /**
     * 登录长链之后的回调
     */
    @Override
    public boolean onLongLinkIdentifyResp(byte[] buffer, byte[] extra) {
        // LoginHandler's boolean is returned to Mars as the outcome of the long-link identify
        // step.
        return onLoginHandler.onLoginResp(initConfigInfo, buffer, extra, msgCallback);
    }

    @Override
    public void requestDoSync() {
        IMLog.d(TAG, "requestDoSync");
    }

    @Override
    public String[] requestNetCheckShortLinkHosts() {
        IMLog.d(TAG, "requestNetCheckShortLinkHosts");

        // An empty array gives no hosts for the short-link net check.
        return new String[0];
    }

    @Override
    public boolean isLogoned() {
        IMLog.d(TAG, "iLogoned");
        // Always reports logged in, whatever the connection state.
        return true;
    }

    @Override
    public void reportTaskProfile(String taskString) {
        IMLog.d(TAG, "reportTaskProfile:" + taskString);

    }

    @Override
    public boolean makesureAuthed() {
        // Always reports authenticated.
        return true;
    }
}
