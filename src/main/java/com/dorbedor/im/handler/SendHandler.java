/*
 * Fills the request buffer for a Mars task when the network layer asks for it. The pending
 * TaskWrapper is found through TaskHandler and its message is turned into JSON. That JSON is then
 * packed with the task's command id into reqBuf.
 */
package com.dorbedor.im.handler;

import com.alibaba.fastjson.JSON;
import com.dorbedor.im.IMClient;
import com.dorbedor.im.bean.SendCmdBean;
import com.dorbedor.im.task.TaskHandler;
import com.dorbedor.im.task.TaskWrapper;
import com.dorbedor.im.util.IMLog;
import com.dorbedor.im.util.ProtocolUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class SendHandler {
    private final String TAG = getClass().getSimpleName();

    public boolean onPackageSendMsg(int taskId, Object userContext, ByteArrayOutputStream reqBuf, int[] errCode, int channelSelect) {
        // This lookup also finishes tasks that need no server reply: getTask answers their result
        // with SUCCESS and removes them from the map, but still returns them so they can be
        // packed.
        TaskWrapper taskWrapper = TaskHandler.getInstance().getTask(taskId, userContext);
        if (taskWrapper != null) {
            try {
                String content;
                if (taskWrapper.msgBean instanceof SendCmdBean) {
                    SendCmdBean sendCmdBean = ((SendCmdBean) taskWrapper.msgBean);
                    // The puts write into the bean's own params map, so the added keys stay on it;
                    // the map must not be null.
                    Map<String, Object> params = sendCmdBean.params;
                    params.put("msgId", sendCmdBean.msgId);
                    params.put("deviceId", IMClient.getInstance().getDeviceId());
                    params.put("appVersion", IMClient.getInstance().getAppVersion());
                    content = JSON.toJSONString(params);
                    IMLog.i(TAG, "req2Buf SendCmdBean taskID:" + taskId + "   content:" + content);

                } else {
                    content = JSON.toJSONString(taskWrapper.msgBean);
                    IMLog.i(TAG, "req2Buf taskID:" + taskId + "   content:" + content);
                }
                reqBuf.write(ProtocolUtils.packagingToBeByteArraySentMsg(taskWrapper.task.cmdID, content));

                return true;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            IMLog.e(TAG, "req2Buf taskWrapper is null");
            return false;
        }

    }
}
