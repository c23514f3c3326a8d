/*
 * Runs the app's Android shell under Robolectric and talks to it as the Flutter side would,
 * through the DartSide helper. DartSide starts the app and its activity and sends method calls on
 * named plugin channels. It keeps each reply in replies under "channel method", and turns every
 * message sent back to Dart (reply, dart call or event) into a text line in lines. Tests check
 * those lines, the Android log, toasts and dialogs for each channel: biz, bugly, log, enc, umeng,
 * trackingIO, wxvoice and upload_method. Timed steps use waitMs, or waitFor, which returns a
 * matching line within the given milliseconds.
 */
package com.qw.dorbedor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qiniu.upserver.UploadServer;
import example.DartSide;
import com.qw.dorbedor.wxapi.WXEntryActivity;
import com.qw.dorbedor.wxapi.WechatWrapper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static example.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * Channel of the main business plugin; the lines join it with the method name, as in "dart
     * <channel> handlerJumpUrl".
     */
    private static final String BIZ = "com.qw.flutter.plugins/biz";

    private static long count(DartSide d, String prefix) {
        // Reads under the list's own monitor, since the app may append messages while the test is
        // counting.
        synchronized (d.lines) {
            return d.lines.stream().filter(l -> l.startsWith(prefix)).count();
        }
    }

    @Test
    public void startSendsJumpUrlLaterAndNewIntentAtOnce() throws Exception {
        DartSide d = new DartSide();
        // The launch link carries target_navigation_uri URL-encoded, so room%2F1001 is decoded to
        // room/1001.
        d.app("dorbedor://open?target_navigation_uri=room%2F1001");
        assertNotNull(DorbedorApplication.sContext);
        assertTrue(ShadowLog.getLogsForTag("PushAgent").stream().anyMatch(l -> l.msg.equals("onAppStart")));
        // At 3900 ms no jump has been sent, and by 4100 ms it has, so the launch jump is delayed
        // by some time between the two.
        d.waitMs(3900);
        assertEquals(0, count(d, "dart " + BIZ + " handlerJumpUrl"));
        d.waitMs(200);
        // The slash is escaped as \/ inside the JSON payload.
        assertEquals("dart " + BIZ + " handlerJumpUrl: {\"url\":\"room\\/1001\"}", d.lines.get(0));

        // A new intent is forwarded to Dart at once, without the launch delay.
        d.intent("dorbedor://open?target_navigation_uri=video%2F7");
        assertEquals("dart " + BIZ + " handlerJumpUrl: {\"url\":\"video\\/7\"}", d.lines.get(1));
        // an extra wins over the data query
        d.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dorbedor://open?target_navigation_uri=video%2F8"))
                .putExtra("target_navigation_uri", "shop/3"));
        assertEquals("dart " + BIZ + " handlerJumpUrl: {\"url\":\"shop\\/3\"}", d.lines.get(2));
        // A blank target sends nothing, even after waiting past the launch delay, so the count
        // stays at three.
        d.intent("dorbedor://open?target_navigation_uri=%20");
        d.waitMs(4100);
        assertEquals(3, d.lines.size());
    }

    @Test
    public void bizDeviceIdsWechatAndShare() throws Exception {
        DartSide d = new DartSide();
        d.app(null);
        // No client is installed under Robolectric, so auth fails and carries the no-client
        // message as msg.
        d.call(BIZ, "start_wechat_auth", args("appId", "wx0000000000000000"));
        Map<?, ?> auth = (Map<?, ?>) d.replies.get(BIZ + " start_wechat_auth");
        assertEquals(false, auth.get("isSuccess"));
        assertEquals(d.activity.getString(R.string.no_install_client_tips), auth.get("msg"));

        d.call(BIZ, "get_device_id", null);
        // The device id reply is a 36-character string.
        assertEquals(36, ((String) d.replies.get(BIZ + " get_device_id")).length());
        d.call(BIZ, "get_oaid", null);
        // The oaid arrives asynchronously, so the test waits up to 2500 ms for its reply and
        // checks that it isn't ERROR_UNRETURN.
        d.waitFor("reply " + BIZ + " get_oaid", 2500);
        assertNotEquals("ERROR_UNRETURN", d.replies.get(BIZ + " get_oaid"));
        d.call(BIZ, "umeng_device_token", null);
        assertEquals(32, ((String) d.replies.get(BIZ + " umeng_device_token")).length());
        d.call(BIZ, "_get_android_imei", null);
        assertTrue(d.replies.containsKey(BIZ + " _get_android_imei"));
        // Without READ_PHONE_STATE the imei call still replies, with null.
        assertNull(d.replies.get(BIZ + " _get_android_imei"));

        // A share without roomId sends no room report.
        d.call(BIZ, "share", args("title", "t", "desc", "d"));
        assertEquals(0, count(d, "dart " + BIZ + " reportShareRoomEvent"));
        // With a roomId, the id is reported back to Dart as a JSON string, even though url is
        // empty.
        d.call(BIZ, "share", args("title", "t", "roomId", "1001", "url", ""));
        assertTrue(d.lines.contains("dart " + BIZ + " reportShareRoomEvent: \"1001\""));
        d.call(BIZ, "share_video", args("title", "t", "videoId", "v9", "sharedUserId", "u1",
                "otherParamsMap", args("from", "feed")));
        // The report is a JSON map whose key order isn't fixed, so both orders are accepted;
        // otherParamsMap doesn't appear in it.
        assertTrue(d.lines.contains("dart " + BIZ + " reportShareVideoEvent: {\"sharedUserId\":\"u1\",\"videoId\":\"v9\"}")
                || d.lines.contains("dart " + BIZ + " reportShareVideoEvent: {\"videoId\":\"v9\",\"sharedUserId\":\"u1\"}"));
        d.call(BIZ, "share_wx_miniprogram_custom_path", args("title", "t", "path", "/pages/a", "otherParamsMap", args("k", "v")));
        // A moment share with only videoId is answered with a toast rather than a reply error.
        d.call(BIZ, "share_video_moment", args("videoId", "v9"));
        assertEquals("分享朋友圈参数不正确", ShadowToast.getTextOfLatestToast());
        d.call(BIZ, "pull_up_mini_program", args("path", "/pages/a"));
        assertEquals("拉起小程序参数不正确", ShadowToast.getTextOfLatestToast());
        // No recorded line contains error, so the rejected calls didn't answer with errors.
        assertEquals(0, count(d, "error"));
    }

    @Test
    public void bizLoadingInstallAndImeiPermission() throws Exception {
        DartSide d = new DartSide();
        d.app(null);
        // With canCancel false, the message shows in the loading dialog's id_tv_loading_msg view.
        d.call(BIZ, "showLoading", args("msg", "加载中", "canCancel", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.id_tv_loading_msg)).getText().toString());
        d.call(BIZ, "hideLoading", null);
        assertFalse(dialog.isShowing());

        File apk = new File(d.activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1});
        // An APK inside the app's files directory installs (true); a path under /proc is refused
        // (false).
        d.call(BIZ, "installApk", apk.getAbsolutePath());
        assertEquals(true, d.replies.get(BIZ + " installApk"));
        d.call(BIZ, "installApk", "/proc/outside.apk");
        assertEquals(false, d.replies.get(BIZ + " installApk"));

        // Once READ_PHONE_STATE is granted, the same call returns a value.
        shadowOf((Application) d.activity.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        d.call(BIZ, "_get_android_imei", null);
        assertNotNull(d.replies.get(BIZ + " _get_android_imei"));
    }

    @Test
    public void wechatLoginAnswersThroughEntryActivity() throws Exception {
        DartSide d = new DartSide();
        d.app(null);
        final Object[] answer = new Object[1];
        // WechatWrapper keeps the pending Dart result in a private static field named result;
        // setting it by reflection lets the test catch what onResp sends.
        Field pending = WechatWrapper.class.getDeclaredField("result");
        pending.setAccessible(true);
        pending.set(null, new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String c, String m, Object o) {
            }

            public void notImplemented() {
            }
        });
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 with a code is a successful login: the entry activity answers the stored
        // result and finishes.
        resp.errCode = 0;
        resp.code = "auth-code";
        entry.onResp(resp);
        assertEquals(true, ((Map<?, ?>) answer[0]).get("isSuccess"));
        assertEquals("auth-code", ((Map<?, ?>) answer[0]).get("code"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void buglyLogEncUmengTracking() throws Exception {
        DartSide d = new DartSide();
        d.app(null);
        String bugly = "com.qw.flutter.plugins/bugly";
        d.call(bugly, "setUserId", args("userId", "u1"));
        d.call(bugly, "postCatchedException", args("crash_message", "m", "crash_detail", "stack", "crash_data", args("k", "v")));
        d.call(bugly, "checkUpgrade", args("isManual", true));
        // Each of the three bugly calls gets exactly one reply.
        assertEquals(3, count(d, "reply " + bugly));
        assertEquals("u1", CrashReport.getUserId());
        assertEquals("V1.8.0.13", CrashReport.getAppVer());

        String log = "com.qw.flutter.plugins/log";
        d.call(log, "logV", args("tag", "Dart", "msg", "verbose"));
        d.call(log, "logW", args("tag", "Dart", "msg", "warned"));
        // A method the log channel doesn't name still logs, at DEBUG level.
        d.call(log, "other", args("tag", "Dart", "msg", "debugged"));
        // An empty message is replied to but not logged, giving three Dart log lines against four
        // replies.
        d.call(log, "logE", args("tag", "Dart", "msg", ""));
        assertTrue(ShadowLog.getLogsForTag("Dart").stream().anyMatch(l -> l.msg.equals("warned") && l.type == android.util.Log.WARN));
        assertTrue(ShadowLog.getLogsForTag("Dart").stream().anyMatch(l -> l.msg.equals("debugged") && l.type == android.util.Log.DEBUG));
        assertTrue(ShadowLog.getLogsForTag("Dart").stream().anyMatch(l -> l.msg.equals("verbose") && l.type == android.util.Log.VERBOSE));
        assertEquals(3, ShadowLog.getLogsForTag("Dart").size());
        assertEquals(4, count(d, "reply " + log));

        d.call("com.qw.flutter.plugins/enc", "getKey", null);
        // getKey is not handled on the enc channel, and the reply says so.
        assertEquals("notImplemented", d.replies.get("com.qw.flutter.plugins/enc getKey"));
        d.call("com.qw.flutter.plugins/umeng", "init", null);
        d.call("com.qw.flutter.plugins/umeng", "getIsRelease", null);
        assertEquals(true, d.replies.get("com.qw.flutter.plugins/umeng getIsRelease"));

        String tracking = "com.qw.flutter.plugins/trackingIO";
        d.call(tracking, "init", args("appKey", "key"));
        // init logs the app key together with channel id _360, the same value get_channel_id
        // returns.
        assertTrue(ShadowLog.getLogsForTag("Tracking").stream().anyMatch(l -> l.msg.equals("init appKey = key channelId = _360")));
        d.call(tracking, "setDebugMode", null);
        d.call(tracking, "setLoginSuccessBusiness", args("uid", "u1"));
        d.call(tracking, "setRegisterWithAccountID", args("uid", "u1"));
        d.call(tracking, "get_channel_id", null);
        assertEquals("_360", d.replies.get(tracking + " get_channel_id"));
        // All five tracking calls are replied to, as are both umeng calls.
        assertEquals(5, count(d, "reply " + tracking));
        assertEquals(2, count(d, "reply com.qw.flutter.plugins/umeng"));
    }

    @Test
    public void wxVoiceHearsThenFailsOffline() throws Exception {
        DartSide d = new DartSide();
        d.app(null);
        String voice = "com.qw.flutter.plugins/wxvoice";
        d.call(voice, "start", null);
        // start before init replies with 21001 and shows the init-failure toast.
        assertEquals(21001, d.replies.get(voice + " start"));
        // no listener yet: the failed init is not sent
        d.waitMs(0);
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        // Listening on the event channel before init is what makes the later events reach lines.
        d.listen(voice + "_event");
        d.call(voice, "init", null);
        // the microphone hears a loud square wave
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    // Only the high byte of each 16-bit little-endian sample is set, 0x40 for 20
                    // samples and then 0xC0 for 20, a 40-sample square wave; the low bytes are
                    // left untouched.
                    data[offset + i + 1] = (byte) ((i / 2) % 40 < 20 ? 0x40 : 0xC0);
                }
                return size;
            }
        });
        d.call(voice, "start", null);
        assertEquals(0, d.replies.get(voice + " start"));
        // The session ends with a code 20001 event within 8000 ms; by then there must be one
        // onInit, one begin and one end of speech, and some volume 30 events.
        assertNotNull(d.waitFor("event " + voice + "_event: {\"code\":20001", 8000));
        assertEquals(1, count(d, "event " + voice + "_event: {\"code\":0,\"name\":\"onInit\"}"));
        // The earlier start failure is not sent again once the test is listening.
        assertEquals(0, count(d, "event " + voice + "_event: {\"code\":21001"));
        assertTrue(count(d, "event " + voice + "_event: {\"name\":\"onBeginOfSpeech\"}") == 1);
        assertTrue(count(d, "event " + voice + "_event: {\"volume\":30") > 0);
        assertEquals(1, count(d, "event " + voice + "_event: {\"name\":\"onEndOfSpeech\"}"));
        d.call(voice, "stop", null);
        // stop still replies after the session has ended.
        assertTrue(d.replies.containsKey(voice + " stop"));
    }

    @Test
    public void uploadGoesToTheServerAndReportsEvents() throws Exception {
        File storage = Files.createTempDirectory("qiniu").toFile();
        // Port 0 lets the server pick a free port, read back with getPort; the system property
        // points uploads at it and is cleared in finally, along with stopping the server, even
        // when an assertion fails.
        UploadServer server = new UploadServer(0, storage.toPath());
        server.start();
        System.setProperty("qiniu.upload.host", "127.0.0.1:" + server.getPort());
        try {
            DartSide d = new DartSide();
            d.app(null);
            String upload = "com.qw.flutter.plugins/upload_method";
            File file = new File(d.activity.getCacheDir(), "cover.jpg");
            Files.write(file.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
            d.listen("com.qw.flutter.plugins/upload_event");
            d.call(upload, "upload", args("uid", "u1", "filePath", file.getAbsolutePath(), "fileName", "cover.jpg"));
            // Without upToken the upload is refused at once with false.
            assertEquals(false, d.replies.get(upload + " upload"));
            // The token joins access key, signature and a URL-safe Base64 policy with scope b and
            // a deadline, separated by colons.
            String token = "ak:sign:" + java.util.Base64.getUrlEncoder().encodeToString(
                    "{\"scope\":\"b\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8));
            d.call(upload, "upload", args("uid", "u1", "upToken", token,
                    "filePath", file.getAbsolutePath(), "dirPath", "img", "fileName", "cover.jpg", "uploadFileType", "image"));
            assertEquals(true, d.replies.get(upload + " upload"));
            // The completion event carries dirPath/fileName; the test waits up to 10000 ms and
            // prints all lines if it never arrives.
            String complete = d.waitFor("\"path\":\"img\\/cover.jpg\"", 10000);
            assertNotNull(String.valueOf(d.lines), complete);
            assertTrue(complete.contains("\"isOk\":true"));
            // The reported hash must equal the server's etag of the same content.
            assertTrue(complete.contains("\"hash\":\"" + UploadServer.etag("jpeg bytes".getBytes(StandardCharsets.UTF_8)) + "\""));
            // A progress event tagged with the uploadFileType has also been received.
            assertNotNull(d.waitFor("\"name\":\"onProgress\",\"uploadFileType\":\"image\"", 0));
            // The server stored the file under dirPath inside its storage directory.
            assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(storage, "img/cover.jpg").toPath()), StandardCharsets.UTF_8));
        } finally {
            System.clearProperty("qiniu.upload.host");
            server.stop();
        }
    }
}
