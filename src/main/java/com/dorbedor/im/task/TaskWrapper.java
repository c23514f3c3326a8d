/*
 * Bundles a Mars task with its message bean and Flutter result. taskId is copied from the task and
 * msgId from the bean, and TaskHandler uses the msgId as its key. By default a server reply is
 * expected within 4000 ms; the four-argument constructor overrides the timeout.
 */
package com.dorbedor.im.task;

import com.dorbedor.im.bean.BaseMsg;
import com.tencent.mars.stn.StnLogic;

import io.flutter.plugin.common.MethodChannel;

public class TaskWrapper {
    public MethodChannel.Result result;
    public StnLogic.Task task;
    public int taskId;
    public String msgId;
    public boolean isNeedServerResp = true;//是否需要服务器返回
    public int timeOutMs = 4000; //超时时长
    public BaseMsg msgBean;

    public TaskWrapper(StnLogic.Task task, BaseMsg msg, MethodChannel.Result callBack) {
        this.result = callBack;
        this.task = task;
        taskId = task.taskID;
        this.msgBean = msg;
        this.msgId = msg.getMsgId();
    }

    public TaskWrapper(StnLogic.Task task, BaseMsg msg, MethodChannel.Result callBack, int timeOutMs) {
        this(task, msg, callBack);
        this.timeOutMs = timeOutMs;
    }


}
