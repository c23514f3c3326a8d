/*
 * Routes each incoming long-link packet by command id. Server responses go to TaskHandler, which
 * settles the pending request with the matching msgId; everything else goes to IMsgCallback with
 * the room id parsed from its JSON. Parsing runs on the calling thread, and the hand-off runs on
 * this handler's looper.
 */
package com.dorbedor.im.handler;

import android.os.Handler;
import android.os.Looper;

import com.dorbedor.im.bean.RespBean;
import com.dorbedor.im.interfaces.IMsgCallback;
import com.dorbedor.im.task.TaskHandler;
import com.dorbedor.im.util.CommandUtils;
import com.dorbedor.im.util.IMLog;
import com.dorbedor.im.util.MsgUtils;
import com.dorbedor.im.util.ProtocolUtils;

public class PushHandler extends Handler {
    private final String TAG = getClass().getSimpleName();

    public PushHandler(Looper looper) {
        super(looper);
    }

    public void onPush(int cmdid, byte[] data, IMsgCallback imCallback) {
        final String json = ProtocolUtils.getReceiveMsgContent(data);
        IMLog.i(TAG, "onPush cmdId:" + cmdid + " length:" + data.length + " data:" + json);

        final RespBean respBean = MsgUtils.parseToMsgRespBean(json);
        // removeTask accepts a null respBean and then only logs.
        if (CommandUtils.isServerResp(cmdid)) {
            //服务端响应
            final boolean isSucc = CommandUtils.isSuccessResp(cmdid);
            post(new Runnable() {
                @Override
                public void run() {
                    TaskHandler.getInstance().removeTask(cmdid, isSucc, respBean, json);
                }
            });

        } else {
            //服务端推送
            final String roomId = MsgUtils.parseToRoomId(json);
            post(new Runnable() {
                @Override
                public void run() {
                    //收到
                    if (imCallback != null) {
                        // With a null callback the push is dropped without notice.
                        imCallback.onReceivedMsg(roomId, cmdid, json);
                    }
                }
            });
        }
    }
}
