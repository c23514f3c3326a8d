/*
 * Unit checks of the IM building blocks without a server: frame packing and parsing in
 * ProtocolUtils, the command lists in CommandUtils, how TaskHandler matches answers to pending
 * TaskWrappers and times out the rest, and which login answer LoginHandler accepts. The timeout
 * test relies on Robolectric's paused main looper, advanced with idleFor, to fire at a chosen
 * moment.
 */
package com.dorbedor.im;

import android.os.Looper;

import com.dorbedor.im.bean.EnterRoomBean;
import com.dorbedor.im.bean.RespBean;
import com.dorbedor.im.handler.LoginHandler;
import com.dorbedor.im.task.TaskHandler;
import com.dorbedor.im.task.TaskWrapper;
import com.dorbedor.im.util.CommandUtils;
import com.dorbedor.im.util.ProtocolUtils;
import com.tencent.mars.stn.StnLogic;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the IM jobs rest on: framing, the response lists, reply matching and timeouts, the login answer. */
@RunWith(RobolectricTestRunner.class)
public class ImRulesTest {

    @Test
    public void framing() {
        byte[] frame = ProtocolUtils.packagingToBeByteArraySentMsg(301001, "ab");
        // 11 bytes = 4-byte command + 1 byte + 4-byte length + 2-byte body. The integers are
        // written high byte first, as the 300 case shows: 1 × 256 + 44 = 300.
        assertEquals(11, frame.length);
        assertArrayEquals(new byte[]{0, 4, (byte) 0x97, (byte) 0xC9, 0, 0, 0, 0, 2, 'a', 'b'}, frame);
        assertEquals(301001, ProtocolUtils.getReceiveCmdId(frame));
        assertEquals(2, ProtocolUtils.getReceiveMsgContentLength(frame));
        assertEquals("ab", ProtocolUtils.getReceiveMsgContent(frame));
        // a frame shorter than its stated length, or without a whole header
        assertEquals("", ProtocolUtils.getReceiveMsgContent(Arrays.copyOf(frame, 10)));
        assertEquals(0, ProtocolUtils.getReceiveMsgContentLength(new byte[8]));
        assertEquals(ProtocolUtils.ERR_CODE, ProtocolUtils.getReceiveCmdId(new byte[3]));
        assertArrayEquals(new byte[]{0, 0, 1, 0x2C}, ProtocolUtils.intToByteArray(300));
    }

    @Test
    public void responseLists() {
        // 2104 is both an answer and a success, and 700500 is an answer but not a success. 301001
        // is not in the answer list, and 2103 is the only one of these checked that needs a
        // disconnect.
        assertTrue(CommandUtils.isServerResp(2104) && CommandUtils.isSuccessResp(2104));
        assertTrue(CommandUtils.isServerResp(700500) && !CommandUtils.isSuccessResp(700500));
        assertTrue(CommandUtils.isServerResp(411026) && CommandUtils.isServerResp(510016));
        assertFalse(CommandUtils.isServerResp(301001));
        assertTrue(CommandUtils.isNeedDisConnect(2103) && !CommandUtils.isNeedDisConnect(700500));
    }

    /**
     * Builds a pending enter-room task (command 700000) with a 4000 ms timeout. Its Result records
     * success values, error codes or "notImplemented" into replies in arrival order.
     */
    private static TaskWrapper task(List<Object> replies) {
        StnLogic.Task task = new StnLogic.Task();
        task.cmdID = 700000;
        return new TaskWrapper(task, new EnterRoomBean(), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add(errorCode);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        }, 4000);
    }

    /**
     * An answer carrying only a msgId and a message; the test shows that a null or unknown msgId
     * matches no task.
     */
    private static RespBean resp(String msgId) {
        RespBean bean = new RespBean();
        bean.setMsgId(msgId);
        bean.setMessage("m");
        return bean;
    }

    @Test
    public void repliesMatchByMsgIdAndTimeoutsAnswerTheRest() {
        List<Object> replies = new ArrayList<>();
        TaskWrapper answered = task(replies);
        TaskWrapper unanswered = task(replies);
        TaskHandler.getInstance().addTask(answered);
        TaskHandler.getInstance().addTask(unanswered);
        IMClient.getInstance().setInRoom(true);

        // Answers whose msgId is null or unknown are dropped, so neither task has been answered
        // yet.
        TaskHandler.getInstance().removeTask(700200, true, resp(null), "{}");
        TaskHandler.getInstance().removeTask(700200, true, resp("other"), "{}");
        assertEquals(0, replies.size());
        // The first matching answer wins: the failure 700500 answers the task with code 1, its
        // respCmdId and the raw JSON, and clears the in-room flag. The later success for the same
        // msgId finds no task and adds nothing.
        TaskHandler.getInstance().removeTask(700500, false, resp(answered.msgId), "{\"x\":1}");
        TaskHandler.getInstance().removeTask(700200, true, resp(answered.msgId), "{}");
        assertEquals(1, replies.size());
        Map<?, ?> reply = (Map<?, ?>) replies.get(0);
        assertEquals(1, reply.get("code"));
        assertEquals(700500, reply.get("respCmdId"));
        assertEquals("{\"x\":1}", reply.get("resultJson"));
        assertFalse(IMClient.getInstance().isInRoom());

        // Both tasks were added at the same moment with 4000 ms timeouts. At 3990 ms the remaining
        // one is still pending; 20 ms later, at 4010, it is answered with code 2 and its own msgId
        // as uuid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3990));
        assertEquals(1, replies.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(2, replies.size());
        assertEquals(2, ((Map<?, ?>) replies.get(1)).get("code"));
        assertEquals(unanswered.msgId, ((Map<?, ?>) replies.get(1)).get("uuid"));
    }

    @Test
    public void onlyAnswer2104IdentifiesTheLink() {
        // Only 2104 is accepted as the login answer; 2103 returns false.
        LoginHandler handler = new LoginHandler(Looper.getMainLooper());
        assertFalse(handler.onLoginResp(null, ProtocolUtils.packagingToBeByteArraySentMsg(2103, "{}"), null, null));
        assertTrue(handler.onLoginResp(null, ProtocolUtils.packagingToBeByteArraySentMsg(2104, "{}"), null, null));
    }
}
