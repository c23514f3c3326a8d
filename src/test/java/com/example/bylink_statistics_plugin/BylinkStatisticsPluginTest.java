/*
 * Starts the statistics plug-in through its channel against a local HTTP collector, and checks
 * which events reach the collector, in what form and when. setUp starts a collector on a free
 * port, starts the SDK with that URL and the sa_ prefix, and sets a device id. tearDown unbinds,
 * stops the SDK and clears its data, waits, and then stops the collector. The SDK is a singleton
 * (INSTANCE), so each test depends on that teardown clearing it. Events are recovered from the
 * collector's printed lines that start with "event ", and awaitEvents keeps flushing until enough
 * of them have arrived.
 */
package com.example.bylink_statistics_plugin;

import example.DartSide;

import static example.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.bylink_statistics_plugin.sdk.QAError;
import com.example.bylink_statistics_plugin.sdk.QAErrorCode;
import com.example.bylink_statistics_plugin.sdk.QAHandler;
import com.example.bylink_statistics_plugin.sdk.QALogLevel;
import com.example.bylink_statistics_plugin.sdk.QuwanAnalyticsAPI;

import collector.StatisticsCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The statistics plug-in from the app's start (DartSide) on channel "bylinkflutterplugin", uploading to the collector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BylinkStatisticsPluginTest {
    private static final String CH = "bylinkflutterplugin";
    /**
     * The collector checks uploads against this key, which is why the test that sets a different
     * key sees a 401.
     */
    private static final String SECRET = "sk-test";
    private static final String PATH = "/sa/collect";
    /** A space and Chinese characters, percent-encoded in the upload's query. */
    private static final String APP = "趣玩 app";

    private DartSide dart;
    private StatisticsCollector collector;
    private String url;

    @Before
    public void setUp() throws Exception {
        dart = new DartSide();
        dart.app(null);
        // Port 0 makes the system pick a free port, and start returns the chosen one.
        collector = new StatisticsCollector(0, SECRET);
        url = "http://127.0.0.1:" + collector.start();
        assertEquals(true, call("startWithConfigOptions", config(url, APP)));
        // The device id becomes distinct_id for events tracked while no alias is bound.
        call("deviceId", args("deviceId", "dev-1"));
    }

    @After
    public void tearDown() throws Exception {
        call("unBindAlias", null);
        QuwanAnalyticsAPI.INSTANCE.stopSdkAndClearAllData();
        waitMs(200);
        collector.stop();
    }

    @Test
    public void startRegistersPluginAndSecondStartKeepsFirstConfig() throws Exception {
        // Any method the plug-in does not know answers the string "notImplemented".
        assertTrue(((String) call("getPlatformVersion", null)).startsWith("Android "));
        assertEquals("notImplemented", call("noSuchMethod", null));
        // A second start is refused and leaves serverURL and appName as they were.
        assertEquals(true, call("startWithConfigOptions", config("http://127.0.0.1:1", "second")));
        assertTrue(ShadowLog.getLogsForTag("QuwanAnalyticsAPI").stream()
                .anyMatch(l -> l.msg.contains("HasBeenInited")));
        track("trackCustom", "evt_id", null);
        // The event carries the first app name, which shows the second start left the config
        // unchanged.
        JSONObject e = awaitEvents(1).get(0);
        assertEquals(APP, e.getString("app_name"));
        // Without an attached activity the start answers false.
        dart.controller.pause().stop().destroy();
        assertEquals(false, call("startWithConfigOptions", config(url, APP)));
    }

    @Test
    public void trackedEventsUploadAndLeaveTheStore() throws Exception {
        track("trackPage", "home_page", args("from", "start"));
        track("trackClick", "buy_button", null);
        Map<String, Object> custom = args("elementId", "pay_view", "event", "pay_done");
        custom.put("properties", args("amount", 12));
        call("trackCustom", custom);
        // Uploads happen on flush or on a timer, so awaitEvents flushes repeatedly until three
        // events have arrived.
        List<JSONObject> events = awaitEvents(3);
        assertEquals(3, events.size());
        events.forEach(e -> assertEquals(APP, e.getString("app_name")));
        JSONObject page = find(events, "$page_start");
        assertEquals("track", page.getString("type"));
        assertEquals("dev-1", page.getString("distinct_id"));
        assertEquals("start", page.getJSONObject("properties").getString("from"));
        // elementId gets the sa_ prefix from the config, so home_page is sent as sa_home_page.
        assertEquals("sa_home_page", page.getJSONObject("properties").getString("$element_id"));
        assertEquals("Android", page.getJSONObject("lib").getString("$lib"));
        assertEquals("sa_buy_button", find(events, "$AppClick").getJSONObject("properties").getString("$element_id"));
        JSONObject pay = find(events, "pay_done");
        assertEquals(12, pay.getJSONObject("properties").getIntValue("amount"));
        // Custom events also carry the device id in their properties as $device_id.
        assertEquals("dev-1", pay.getJSONObject("properties").getString("$device_id"));
        // The next batch starts after the sent events.
        track("trackCustom", "second_view", null);
        // Four events in total, with second_view last, show the first three were not sent again.
        events = awaitEvents(4);
        assertEquals(4, events.size());
        assertEquals("second_view", events.get(3).getString("event"));
    }

    @Test
    public void bindAliasSignsUpAndFlagsFirstTimeAndDay() throws Exception {
        // With no aliasId the call answers false, and a non-numeric id answers an error string.
        // Only the numeric id is bound.
        assertEquals(false, call("bindAlias", new HashMap<>()));
        assertTrue(((String) call("bindAlias", args("aliasId", "abc"))).startsWith("error bindAlias "));
        assertEquals(true, call("bindAlias", args("aliasId", "42")));
        JSONObject signUp = awaitEvents(1).get(0);
        // Binding sends a track_signup event with the new id as distinct_id and the earlier device
        // id as origin_id.
        assertEquals("track_signup", signUp.getString("type"));
        assertEquals("$SignUp", signUp.getString("event"));
        assertEquals("42", signUp.getString("distinct_id"));
        assertEquals("dev-1", signUp.getString("origin_id"));
        assertEquals(true, signUp.getJSONObject("properties").getBoolean("$is_login_id"));
        // First event of a name for this uid is first time; the day stays first all day.
        track("trackCustom", "lv_up", null);
        waitMs(300);
        track("trackCustom", "lv_up", null);
        List<JSONObject> events = awaitEvents(3);
        // The indices follow arrival order: 0 is the signup, and 1 and 2 are the two lv_up events.
        assertEquals(true, events.get(1).getJSONObject("properties").getBoolean("$is_first_time"));
        assertEquals(false, events.get(2).getJSONObject("properties").getBoolean("$is_first_time"));
        assertEquals(true, events.get(2).getJSONObject("properties").getBoolean("$is_first_day"));
        // Alias 0 logs out like unBindAlias: back to the device id, flags always true.
        assertEquals(true, call("bindAlias", args("aliasId", "0")));
        track("trackCustom", "lv_up", null);
        JSONObject out = awaitEvents(4).get(3);
        assertEquals("dev-1", out.getString("distinct_id"));
        assertEquals(false, out.getJSONObject("properties").getBoolean("$is_login_id"));
        assertEquals(true, out.getJSONObject("properties").getBoolean("$is_first_time"));
        // A uid whose first event was on an earlier day is not on its first day.
        QuwanAnalyticsAPI.INSTANCE.getMmkv$dorbedor().putString("FirstDate_7", "2000/1/01");
        call("bindAlias", args("aliasId", "7"));
        waitMs(200);
        call("unBindAlias", null);
        track("trackCustom", "after_out", null);
        events = awaitEvents(6);
        assertEquals("dev-1", find(events, "after_out").getString("distinct_id"));
        // Index 4 is the signup for uid 7, after the signup at 0, the two lv_up events at 1 and 2,
        // and the logged-out lv_up at 3; after_out comes at 5.
        assertEquals(false, events.get(4).getJSONObject("properties").getBoolean("$is_first_day"));
        assertEquals("7", events.get(4).getString("distinct_id"));
    }

    @Test
    public void settingsApplyToTheNextUpload() throws Exception {
        Map<String, Object> props = args("vip", true);
        props.put("level", 3);
        // Super properties are added to the properties of later events, as the event checked at
        // the collector other shows.
        call("registerSuperProperties", args("properties", props));
        call("updateAppName", args("appName", "my app"));
        List<QAError> errors = new CopyOnWriteArrayList<>();
        // The handler collects the SDK's errors, and NOLOG turns off its log output.
        QuwanAnalyticsAPI.INSTANCE.registerRedirectHandler(new QAHandler() {
            public void errer(QAError error) { errors.add(error); }
            public QALogLevel wantLogLevel() { return QALogLevel.NOLOG; }
            public void log(QALogLevel logLevel, String tag, String message) { }
        });
        // A second collector with the same key, so the last assertion can show the events went
        // only to the changed URL.
        StatisticsCollector other = new StatisticsCollector(0, SECRET);
        String otherUrl = "http://127.0.0.1:" + other.start();
        try {
            // No server: the handler hears HttpInvalid and the events stay.
            call("updateServerURL", args("serverURL", "http://127.0.0.1:1", "serverPath", "/other"));
            track("trackCustom", "set_view", null);
            // awaitError flushes until the handler reports the code, because failures only surface
            // when an upload is tried.
            awaitError(errors, QAErrorCode.HttpInvalid);
            call("updateServerURL", args("serverURL", otherUrl, "serverPath", "/other"));
            // A wrong secret key is refused with 401, reported as TokenInvalid; the events stay.
            call("updatePairKey", args("secretKey", "wrong", "accessKey", "ak"));
            awaitError(errors, QAErrorCode.TokenInvalid);
            // The first line other printed is the refused request, which starts with its 401
            // status.
            assertTrue(other.printed.get(0).startsWith("401 "));
            call("updatePairKey", args("secretKey", SECRET, "accessKey", "ak"));
            // With the right key the events held back so far go through, carrying the app name and
            // super properties that were set before tracking.
            JSONObject e = awaitEvents(other, 1).get(0);
            assertEquals("my app", e.getString("app_name"));
            assertEquals(3, e.getJSONObject("properties").getIntValue("level"));
            assertEquals(true, e.getJSONObject("properties").getBoolean("vip"));
            // The original collector received nothing after the URL changed.
            assertTrue(collector.printed.isEmpty());
        } finally {
            // These run even when an assertion fails, so the handler and the second port are not
            // left behind for later tests.
            QuwanAnalyticsAPI.INSTANCE.unregisterRedirectHandler();
            other.stop();
        }
    }

    @Test
    public void eventsTrackedAfterDeleteAllDuringAnUploadAreSent() throws Exception {
        // A socket that accepts the upload but sends no reply until told to, so the request stays
        // open; it is bound to loopback with a backlog of 5.
        try (ServerSocket held = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            call("updateServerURL", args("serverURL", "http://127.0.0.1:" + held.getLocalPort(), "serverPath", PATH));
            track("trackCustom", "old_view", null);
            // accept returns once the SDK connects to upload old_view. While that request waits,
            // the store is cleared and new_view is tracked.
            try (Socket upload = held.accept()) {
                QuwanAnalyticsAPI.INSTANCE.deleteAll();
                track("trackCustom", "new_view", null);
                // Polls up to 100 times, 10 ms apart, until the store's end index shows new_view
                // was written.
                for (int i = 0; i < 100 && stored() < 1; i++) {
                    waitMs(10);
                }
                // A bare 200 with an empty body completes the old upload. The test expects
                // new_view to remain stored afterwards.
                upload.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                waitMs(300);
            }
        }
        call("updateServerURL", args("serverURL", url, "serverPath", PATH));
        // Only new_view arrives: old_view went with deleteAll, and finishing the old upload did
        // not remove new_view.
        assertEquals("new_view", awaitEvents(1).get(0).getString("event"));
    }

    @Test
    public void batchesHoldTwentyAndCacheKeepsTheLatestTwoHundred() throws Exception {
        // With no server URL nothing is sent, so 205 events pile up.
        call("updateServerURL", args("serverURL", "", "serverPath", ""));
        for (int i = 1; i <= 205; i++) {
            call("trackCustom", args("elementId", "item_" + i));
        }
        // Polls up to 1000 times, 10 ms apart, until the end index reaches 205.
        for (int i = 0; i < 1000 && stored() < 205; i++) {
            waitMs(10);
        }
        call("updateServerURL", args("serverURL", url, "serverPath", PATH));
        List<JSONObject> events = awaitEvents(200);
        // The first request was sequence 1 with 20 events, so 200 events come in 10 batches of 20.
        assertEquals("post seq=1 events=20", collector.printed.get(0));
        waitMs(300);
        // A further flush after the wait would send anything still stored. The count staying at
        // 200 means nothing of the 205 was left beyond those.
        call("flush", null);
        waitMs(300);
        // The five oldest were dropped, each of the rest arrives once.
        assertEquals(200, events().size());
        // 200 distinct element ids among 200 events means no event was sent twice.
        assertEquals(200, events.stream().map(e -> e.getJSONObject("properties").getString("$element_id")).distinct().count());
    }

    @Test
    public void invalidNamesAndMissingIdsAreDropped() throws Exception {
        // Started without a prefix, so the element id is checked as given.
        QuwanAnalyticsAPI.INSTANCE.stopSdkAndClearAllData();
        Map<String, Object> noPrefix = config(url, APP);
        noPrefix.remove("elementIdPrefix");
        call("startWithConfigOptions", noPrefix);
        // The final count of one means each of these five is dropped: a hyphen in a property name,
        // a leading underscore, an element id ending in an underscore, a one-character element id,
        // and a one-character property name.
        track("trackCustom", "bad_prop", args("bad-name", 1));
        track("trackCustom", "lead_prop", args("_ab", 1));
        track("trackClick", "tail_", null);
        track("trackClick", "x", null);
        track("trackCustom", "short_prop", args("v", 1));
        waitMs(200);
        // With an empty device id and no alias, the event has no id and is dropped too.
        call("deviceId", args("deviceId", ""));
        track("trackCustom", "no_id_view", null);
        waitMs(200);
        call("deviceId", args("deviceId", "dev-2"));
        track("trackCustom", "ab_c", args("ab_c", 1));
        awaitEvents(1);
        // After ab_c arrives, a wait and another flush would let any queued event appear, so the
        // count of one covers all of them.
        waitMs(300);
        call("flush", null);
        waitMs(300);
        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals("dev-2", find(events, "ab_c").getString("distinct_id"));
        assertEquals(1, find(events, "ab_c").getJSONObject("properties").getIntValue("ab_c"));
    }

    // ---- helpers ----

    private Object call(String method, Object args) throws Exception {
        dart.call(CH, method, args);
        // Removing the reply returns it and leaves the key empty for the next call of the same
        // method; null means the method sent no reply.
        return dart.replies.remove(CH + " " + method);
    }

    private void waitMs(long ms) throws Exception {
        dart.waitMs(ms);
    }

    private void track(String method, String elementId, Map<String, Object> properties) throws Exception {
        Map<String, Object> args = args("elementId", elementId);
        args.put("properties", properties);
        // stays if the call is not answered
        dart.replies.put(CH + " " + method, "unanswered");
        // Track calls are expected to answer null. An unanswered call leaves the "unanswered"
        // marker in place, so assertNull fails in that case as well.
        assertNull(call(method, args));
    }

    /** Flushes until the handler has heard the code, up to 10 s. */
    private void awaitError(List<QAError> errors, QAErrorCode code) throws Exception {
        // The condition is checked before each wait, so a code that was already heard returns
        // without a flush. The final assertTrue fails if the rounds run out.
        for (int i = 0; i < 200 && errors.stream().noneMatch(e -> e.getCode() == code); i++) {
            waitMs(150);
            call("flush", null);
        }
        assertTrue(errors.stream().anyMatch(e -> e.getCode() == code));
    }

    private int stored() {
        // The tests read this key, which defaults to 0, as the number of events stored so far, for
        // example 205 after the batch test's loop.
        return QuwanAnalyticsAPI.INSTANCE.getMmkv$dorbedor().getInt("EndIndexKey", 0);
    }

    private List<JSONObject> awaitEvents(int n) throws Exception {
        return awaitEvents(collector, n);
    }

    /** Flushes until the collector has n events (the ticker may send them first), up to 10 s. */
    private List<JSONObject> awaitEvents(StatisticsCollector c, int n) throws Exception {
        // Checks before each round, so events that the timer has already sent end the wait at
        // once.
        for (int i = 0; i < 200 && events(c).size() < n; i++) {
            waitMs(150);
            call("flush", null);
        }
        return events(c);
    }

    private List<JSONObject> events() {
        return events(collector);
    }

    private static List<JSONObject> events(StatisticsCollector c) {
        List<JSONObject> events = new ArrayList<>();
        // The loop runs under printed's lock. substring(6) removes "event ", and other lines, such
        // as "post seq=..." or "401 ...", are skipped.
        synchronized (c.printed) {
            for (String line : c.printed) {
                if (line.startsWith("event ")) {
                    events.add(JSON.parseObject(line.substring(6)));
                }
            }
        }
        return events;
    }

    private static JSONObject find(List<JSONObject> events, String name) {
        // orElseThrow fails the test with NoSuchElementException when no event has that name.
        return events.stream().filter(e -> name.equals(e.getString("event"))).findFirst().orElseThrow();
    }

    private static Map<String, Object> config(String serverURL, String appName) {
        Map<String, Object> m = args("secretKey", SECRET, "accessKey", "ak", "serverURL", serverURL);
        m.putAll(args("serverPath", PATH, "appName", appName, "elementIdPrefix", "sa_"));
        return m;
    }
}
