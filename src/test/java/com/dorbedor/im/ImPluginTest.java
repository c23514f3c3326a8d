/*
 * Drives the IM plug-in end to end in Robolectric on the channel com.qw.im.plugins/im. Each test
 * starts a room server, starts the app, sends channel methods and checks the replies, the IMClient
 * login and room state, and what a second raw socket sees. call and login poll for answers that
 * arrive asynchronously, and read parses the server's frames. tearDown destroys the plug-in before
 * closing the server.
 */
package com.dorbedor.im;

import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dorbedor.im.util.ProtocolUtils;
import com.dorbedor.imserver.ImRoomServer;
import com.dorbedor.xlog.XLogWrapper;
import example.DartSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM jobs from the app's start, on channel com.qw.im.plugins/im, against the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImPluginTest {
    private static final String CH = "com.qw.im.plugins/im";
    private ImRoomServer server;
    private DartSide d;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed here, and the tests always read the port back with getPort instead of
        // assuming a fixed one.
        server = new ImRoomServer(0);
        d = new DartSide();
        d.app(null);
    }

    @After
    public void tearDown() throws Exception {
        // onDestroy is sent after every test, including those that already destroyed the plug-in,
        // and the server is closed only afterwards.
        d.call(CH, "onDestroy", null);
        server.close();
    }

    /** Calls as Dart does and waits for the answer. */
    private Object call(String method, String json) throws Exception {
        // Replies are stored under "channel method", so the old entry is removed first; otherwise
        // a reply from an earlier call to the same method would be returned at once.
        String key = CH + " " + method;
        d.replies.remove(key);
        d.call(CH, method, json == null ? null : DartSide.fromJson(json));
        // Polls up to 200 times at 10 ms, about 2 s. On timeout it returns null instead of
        // failing, leaving the check to the caller's assertion.
        for (int i = 0; i < 200 && !d.replies.containsKey(key); i++) {
            d.waitMs(10);
        }
        return d.replies.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> callMap(String method, String json) throws Exception {
        return (Map<String, Object>) call(method, json);
    }

    /**
     * Logs in as u1 against the local server with the given token, then waits up to about 2 s more
     * for isLoginSuccess, so the following steps act on a logged-in client; the channel reply
     * itself is returned unchanged.
     */
    private Object login(String token) throws Exception {
        Object reply = call("login", "{\"sysConfig\":{\"ip\":\"127.0.0.1\",\"port\":" + server.getPort()
                + ",\"appVersion\":\"1.0.0\",\"system\":\"Android\",\"deviceId\":\"dev1\",\"isConsoleLogOpen\":false},"
                + "\"loginParams\":{\"token\":\"" + token + "\",\"userId\":\"u1\",\"username\":\"Ann\"}}");
        for (int i = 0; i < 200 && !IMClient.getInstance().isLoginSuccess(); i++) {
            d.waitMs(10);
        }
        return reply;
    }

    /** Reads one frame of the other member's connection: its command, then its JSON body. */
    private static String read(DataInputStream in, int cmdId) throws Exception {
        // Frame layout read here: a 4-byte command id, one byte that is skipped, a 4-byte body
        // length, then the body. For the body "ab" that is 4 + 1 + 4 + 2 = 11 bytes.
        assertEquals(cmdId, in.readInt());
        in.readByte();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new String(body);
    }

    @Test
    public void initAndLogWriteTheXlogFileInPieces() throws Exception {
        // 700 a's, 700 b's and 100 c's make a 1500-character message, so 700-character pieces
        // split it into exactly a, b and c.
        String a = "a".repeat(700), b = "b".repeat(700), c = "c".repeat(100);
        // The log root follows the storage state: external storage when it is mounted, else the
        // app's files dir.
        String root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : d.activity.getFilesDir().getAbsolutePath();
        // console log on: 700-character pieces in the debug log; off: the whole message in the release log
        for (boolean console : new boolean[]{true, false}) {
            // The xlog wrapper is destroyed at the start of each pass, so init sets up logging
            // again with that pass's console setting.
            XLogWrapper.getInstance().onDestroy();
            call("init", "{\"isConsoleLogOpen\":" + console + "}");
            assertTrue(d.replies.containsKey(CH + " init"));
            assertEquals(null, call("log", "{\"level\":\"w\",\"tag\":\"T\",\"msg\":\"" + a + b + c + "\",\"isIMLog\":false}"));
            // appenderFlush runs before the file is read, so the written lines can be checked.
            XLogWrapper.getInstance().appenderFlush();

            // files[0] assumes the debug or release folder holds the log file being checked.
            File[] files = new File(root + "/dorbedor_app/xlog/" + (console ? "debug" : "release")).listFiles();
            List<String> pieces = new ArrayList<>();
            for (String line : Files.readAllLines(files[0].toPath())) {
                // Only warning lines carrying BIZ_LOG_TAG followed by tag T are kept, and the text
                // after "T] " is taken as one piece.
                if (line.startsWith("[W]") && line.contains("[" + XLogWrapper.BIZ_LOG_TAG + "T] ")) {
                    pieces.add(line.substring(line.indexOf("T] ") + 3));
                }
            }
            assertEquals(console ? List.of(a, b, c) : List.of(a + b + c), pieces);
        }
    }

    @Test
    public void loginConnectsAndIdentifies() throws Exception {
        // Before any login isInit is false. A login with no token and port 1 answers 4 straight
        // away; a full login answers 0 and then reports login success.
        assertEquals(false, call("isInit", null));
        assertEquals(4, call("login", "{\"sysConfig\":{\"ip\":\"127.0.0.1\",\"port\":1,\"appVersion\":\"1\",\"system\":\"A\","
                + "\"isConsoleLogOpen\":false},\"loginParams\":{\"userId\":\"u1\"}}"));
        assertEquals(0, login("tok"));
        assertTrue(IMClient.getInstance().isLoginSuccess());
        assertEquals(true, call("isInit", null));
    }

    @Test
    public void enterAndLogoutRoom() throws Exception {
        // enterRoom before any login answers code 3.
        assertEquals(3, callMap("enterRoom", "{\"roomId\":\"r1\",\"isReconnect\":false}").get("code"));
        login("tok");
        Map<String, Object> r = callMap("enterRoom", "{\"roomId\":\"r1\",\"isReconnect\":false}");
        assertEquals(0, r.get("code"));
        // A successful enter carries the server's 700200 answer and message, and the reply's uuid
        // equals the msgId inside resultJson.
        assertEquals(700200, r.get("respCmdId"));
        assertEquals("ok", r.get("message"));
        assertEquals(r.get("uuid"), JSON.parseObject((String) r.get("resultJson")).getString("msgId"));
        assertTrue(IMClient.getInstance().isInRoom());

        // An empty roomId with isReconnect true gets 700500 back, answers code 1 and clears the
        // in-room flag.
        r = callMap("enterRoom", "{\"roomId\":\"\",\"isReconnect\":true}");
        assertEquals(1, r.get("code"));
        assertEquals(700500, r.get("respCmdId"));
        assertFalse(IMClient.getInstance().isInRoom());

        // logoutRoom still answers 0 with 700202 after the failed enter.
        r = callMap("logoutRoom", "{\"roomId\":\"r1\"}");
        assertEquals(0, r.get("code"));
        assertEquals(700202, r.get("respCmdId"));
    }

    @Test
    public void roomMessagesReachTheOtherMembers() throws Exception {
        login("tok");
        callMap("enterRoom", "{\"roomId\":\"r1\",\"isReconnect\":false}");
        // 另一个成员: a second connection in room r1
        Socket other = new Socket("127.0.0.1", server.getPort());
        DataInputStream in = new DataInputStream(other.getInputStream());
        // The second member identifies with command 101 and enters r1 with 700000. Its 2104 and
        // 700200 answers are read first, so the next read sees the forwarded room message.
        other.getOutputStream().write(ProtocolUtils.packagingToBeByteArraySentMsg(101, "{\"token\":\"t2\",\"userId\":\"u2\"}"));
        other.getOutputStream().write(ProtocolUtils.packagingToBeByteArraySentMsg(700000, "{\"roomId\":\"r1\",\"msgId\":\"m1\"}"));
        read(in, 2104);
        read(in, 700200);

        // A room message sent through the plug-in is answered with 301200 and reaches the other
        // member as 301001 carrying the sender's userId u1.
        Map<String, Object> r = callMap("sendRoomMsg", "{\"content\":\"hello\",\"roomId\":\"r1\"}");
        assertEquals(0, r.get("code"));
        assertEquals(301200, r.get("respCmdId"));
        Map<String, Object> passed = JSON.parseObject(read(in, 301001));
        assertEquals("hello", passed.get("content"));
        assertEquals("u1", passed.get("userId"));

        // In the other direction, a 301001 frame written by the other member reaches Dart as
        // onReceivedMsg with its roomId, cmdId and content.
        other.getOutputStream().write(ProtocolUtils.packagingToBeByteArraySentMsg(301001,
                "{\"content\":\"hi\",\"roomId\":\"r1\",\"msgId\":\"m2\",\"userId\":\"u2\"}"));
        String line = d.waitFor("dart " + CH + " onReceivedMsg", 2000);
        assertNotNull(line);
        assertTrue(line, line.contains("\"roomId\":\"r1\"") && line.contains("\"cmdId\":301001") && line.contains("hi"));
        other.close();
    }

    @Test
    public void roomCommands() throws Exception {
        login("tok");
        // With isNeedServerResp true the reply carries the server's 411026; with false it answers
        // 0 without a respCmdId. A command without params answers 4.
        Map<String, Object> r = callMap("sendRoomCmd", "{\"cmdId\":411025,\"params\":{\"seat\":1},\"isNeedServerResp\":true}");
        assertEquals(0, r.get("code"));
        assertEquals(411026, r.get("respCmdId"));
        r = callMap("sendRoomCmd", "{\"cmdId\":411025,\"params\":{\"seat\":1},\"isNeedServerResp\":false}");
        assertEquals(0, r.get("code"));
        assertFalse(r.containsKey("respCmdId"));
        assertEquals(4, callMap("sendRoomCmd", "{\"cmdId\":411025,\"isNeedServerResp\":true}").get("code"));

        // no answer to 999: code 2 after the 4 s timeout
        d.replies.remove(CH + " sendRoomCmd");
        d.call(CH, "sendRoomCmd", DartSide.fromJson("{\"cmdId\":999,\"params\":{},\"isNeedServerResp\":true}"));
        // After 300 ms of real time there is still no reply, because Robolectric advances the
        // paused main looper only when it is idled.
        d.waitMs(300);
        assertFalse(d.replies.containsKey(CH + " sendRoomCmd"));
        // Advancing the main looper by 4000 ms fires the timeout, which answers code 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(2, ((Map<?, ?>) d.replies.get(CH + " sendRoomCmd")).get("code"));
    }

    @Test
    public void onDestroyAnswersPendingSends() throws Exception {
        login("tok");
        // Command 999 gets no answer from the server, which leaves a send pending.
        d.call(CH, "sendRoomCmd", DartSide.fromJson("{\"cmdId\":999,\"params\":{},\"isNeedServerResp\":true}"));
        d.waitMs(200);
        // onDestroy answers that pending call with code 2, and afterwards the plug-in reports
        // itself uninitialised and the client logged out.
        assertEquals(true, call("onDestroy", null));
        assertEquals(2, ((Map<?, ?>) d.replies.get(CH + " sendRoomCmd")).get("code"));
        assertEquals(false, call("isInit", null));
        assertFalse(IMClient.getInstance().isLoginSuccess());
    }

    @Test
    public void droppedLinkComesBackAndIdentifiesAgain() throws Exception {
        login("tok");
        assertEquals(0, callMap("enterRoom", "{\"roomId\":\"r1\",\"isReconnect\":false}").get("code"));
        // After the server drops every connection, the test waits up to 5 s for onReconnected
        // without any Dart call, then re-enters r1 with isReconnect true.
        server.dropConnections();
        // no call from Dart: the link connects again by itself and logs in
        assertNotNull(d.waitFor("dart " + CH + " onReconnected", 5000));
        assertEquals(0, callMap("enterRoom", "{\"roomId\":\"r1\",\"isReconnect\":true}").get("code"));
    }
}
