/*
 * Tracks requests sent over Mars until they are answered, time out or are cleared, keyed by msgId
 * in a concurrent map. addTask stores a task and, when it expects a reply, schedules a delayed
 * Message whose what is the taskId and whose obj is the msgId. removeTask cancels that message and
 * reports the server's answer, while handleMessage reports a timeout. A failed or timed-out
 * enter-room command clears the in-room flag.
 */
package com.dorbedor.im.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorbedor.im.IMClient;
import com.dorbedor.im.bean.RespBean;
import com.dorbedor.im.constant.ReqCmdID;
import com.dorbedor.im.constant.ResultCode;
import com.dorbedor.im.util.IMLog;
import com.tencent.mars.stn.StnLogic;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskHandler extends Handler {
    private final String TAG = getClass().getSimpleName();
    /**
     * The no-argument Handler constructor binds to the looper of the thread that first loads this
     * class, so that thread must have a Looper or class setup fails.
     */
    private static TaskHandler INSTANCE = new TaskHandler();
    private Map<String, TaskWrapper> taskMap = new ConcurrentHashMap<>();

    private TaskHandler() {
    }

    public static TaskHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handleMessage(Message msg) {
        IMLog.e(TAG, "sendMsg timeout taskID:" + msg.what + "  msgId:" + msg.obj);
        if (msg.obj instanceof String) {
            TaskWrapper task = taskMap.get(msg.obj);
            if (task != null) {
                // The Mars task is stopped before TIME_OUT is reported; a reply that arrives later
                // finds no entry and removeTask only logs.
                stopTask(task.taskId);
                if (task.result != null) {
                    Map<String, Object> args = new HashMap<>(5);
                    args.put("code", ResultCode.TIME_OUT);
                    args.put("uuid", task.msgId);
                    args.put("message", "响应超时");
                    task.result.success(args);
                    task.result = null;
                } else {
                    IMLog.e(TAG, "task timeout callback: task.result is null");
                }
                checkSetRoomId(task.task.cmdID, false);
                taskMap.remove(task.msgId);
            } else {
                IMLog.e(TAG, "task timeout callback: task is null");
            }
        }

    }

    private void stopTask(int taskID) {
        StnLogic.stopTask(taskID);
    }

    public void addTask(TaskWrapper task) {
        IMLog.i(TAG, "addTask taskId:" + task.taskId + "   msgId:" + task.msgId + "  cmdId:" + task.task.cmdID);
        if (task.isNeedServerResp) {
            Message msg = Message.obtain();
            msg.what = task.taskId;
            msg.obj = task.msgId;
            // With the default timeOutMs of 4000, handleMessage fires 4000 ms after this call
            // unless removeTask cancels it first; tasks needing no reply get no timer.
            sendMessageDelayed(msg, task.timeOutMs);
        }
        taskMap.put(task.msgId, task);
    }


    public void removeTask(int respCmdId, boolean isSucc, RespBean respBean, String resultJson) {
        String msgId = respBean != null ? respBean.msgId : null;
        IMLog.i(TAG, "removeTask msgId:" + msgId + "  cmdId:" + respCmdId + "  isSucc:" + isSucc);
        if (!TextUtils.isEmpty(msgId)) {
            TaskWrapper task = taskMap.get(msgId);
            if (task != null) {
                // Cancels the pending timeout by matching the Message's what, which addTask set to
                // taskId.
                removeMessages(task.taskId);
                if (task.result != null) {
                    Map<String, Object> args = new HashMap<>(5);
                    // For example, msgId "a1" with a success command id gives code SUCCESS, uuid
                    // "a1", the response command id, the server text and the raw JSON.
                    args.put("code", isSucc ? ResultCode.SUCCESS : ResultCode.FAIL);
                    args.put("uuid", msgId);
                    args.put("respCmdId", respCmdId);
                    args.put("message", respBean.getMessage());
                    args.put("resultJson", resultJson);
                    task.result.success(args);
                    // With result cleared, no later path replies again, so each result is answered
                    // at most once.
                    task.result = null;
                } else {
                    IMLog.e(TAG, "removeTask task.result is null");
                }
                checkSetRoomId(task.task.cmdID, isSucc);

                taskMap.remove(msgId);
            } else {
                IMLog.e(TAG, "removeTask task is null");
            }

        } else {
            IMLog.e(TAG, "removeTask msgId is null (server resp  msgId is null error)");
        }
    }

    public void clear() {
        IMLog.i(TAG, "clear()");
        // A null token drops every pending timeout before all tasks are stopped and answered with
        // TIME_OUT, with no message text.
        removeCallbacksAndMessages(null);
        for (TaskWrapper task : taskMap.values()) {
            stopTask(task.taskId);
            if (task.result != null) {
                Map<String, Object> args = new HashMap<>(2);
                args.put("code", ResultCode.TIME_OUT);
                args.put("uuid", task.msgId);
                task.result.success(args);
                task.result = null;
            }
        }
        taskMap.clear();
        IMLog.d(TAG, "clear() finish");
    }

    public TaskWrapper getTask(int taskID, Object userContext) {
        TaskWrapper task = null;
        // Without a String msgId as context, it scans by Mars task id and takes the first match.
        if (!(userContext instanceof String)) {
            IMLog.w(TAG, "getTask userContext is null");
            for (TaskWrapper candidate : taskMap.values()) {
                if (candidate.taskId == taskID) {
                    task = candidate;
                    break;
                }
            }
        } else {
            IMLog.i(TAG, "getTask userContext:" + userContext);
            task = taskMap.get(userContext);
        }
        // A task needing no server reply counts as done once fetched for packing.
        if (task != null && !task.isNeedServerResp) {
            IMLog.i(TAG, "getTask task.result is null,remove task");
            if (task.result != null) {
                Map<String, Object> args = new HashMap<>(5);
                args.put("code", ResultCode.SUCCESS);
                args.put("uuid", task.msgId);
                task.result.success(args);
                task.result = null;
            }
            taskMap.remove(task.msgId);
        }

        return task;


    }

    /**
     * Only a failure of the enter-room command clears the in-room flag; success leaves it untouched.
     */
    private void checkSetRoomId(int cmdId, boolean isSucc) {
        //该命令失败时重置在房间状态
        if (cmdId == ReqCmdID.CMDID_ENTER_ROOM_REQ && !isSucc) {
            IMClient.getInstance().setInRoom(false);
        }

    }

    public boolean isContainMsgId(RespBean respBean) {
        // True only when respBean has a non-empty msgId that still has a pending task.
        if (respBean != null && !TextUtils.isEmpty(respBean.msgId)) {
            if (taskMap != null && taskMap.get(respBean.msgId) != null) {
                return true;
            }
        }

        return false;
    }
}
