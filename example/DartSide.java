/*
 * Acts as the Dart side of a Flutter app under Robolectric: it reads a calls file, runs each line
 * as a command and prints every exchange with the app. As DartExecutor's receiver it gets each
 * message the app sends toward Dart, while call and listen send method calls the other way through
 * the engine's DartExecutor. Printed text collects in lines and answers in replies, where waitFor
 * and other code can read them later. app must run before call, listen, view or intent, because
 * those use activity or controller.
 */
package example;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.qw.dorbedor.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Dart's part against the app, one call-file line at a time (GUIDE.md, "Start").
 * mvn -q test -Dtest=DartSide -Dcalls=example/start.calls
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide implements DartExecutor.DartReceiver {
    /** Everything printed, in order. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    /** The last answer per "channel method": the value, "error code message" or "notImplemented". */
    public final Map<String, Object> replies = Collections.synchronizedMap(new HashMap<>());
    /**
     * Channels opened through listen; onMessage prints messages on these as events instead of Dart
     * calls.
     */
    private final List<String> eventChannels = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by app; intent delivers new intents through it, so app must run first.
     */
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Test
    public void run() throws Exception {
        // Path to the calls file, from the calls system property; each line is trimmed, and blank
        // lines or lines starting with # are skipped.
        String calls = System.getProperty("calls");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                run(line);
            }
        }
    }

    public void run(String line) throws Exception {
        // Splits into at most four fields, so the last field keeps a JSON argument whole even when
        // it has spaces; call ch m {"a": 1} gives ch, m and {"a": 1}.
        String[] p = line.split("\\s+", 4);
        switch (p[0]) {
            case "app":
                // Everything after the four characters of "app " is the URI; a bare app line gives
                // null, so the intent carries no data.
                app(p.length > 1 ? line.substring(4).trim() : null);
                break;
            case "call":
                call(p[1], p[2], p.length > 3 ? fromJson(p[3]) : null);
                break;
            case "listen":
                listen(p[1]);
                break;
            case "view":
                view(p[1], Integer.parseInt(p[2]), p.length > 3 ? fromJson(p[3]) : null);
                break;
            case "intent":
                // The URI starts after the seven characters of "intent ".
                intent(line.substring(7).trim());
                break;
            case "wait":
                waitMs(Long.parseLong(p[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    /** Builds MainActivity as the launcher does, with the data URI on its intent if given. */
    public MainActivity app(String uri) {
        // Registered before the activity is built, so messages the app sends during setup already
        // reach onMessage.
        DartExecutor.setDartReceiver(this);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        // setup takes the activity through create, start and resume, with the intent's data URI
        // available to it.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    public void call(final String channel, final String method, Object arguments) {
        // Replies are stored by channel and method, so a later call with the same pair overwrites
        // the earlier answer.
        final String key = channel + " " + method;
        activity.getFlutterEngine().getDartExecutor().dispatch(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.put(key, result);
                print("reply " + key + ": " + toJson(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.put(key, "error " + errorCode + " " + errorMessage);
                print("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                replies.put(key, "notImplemented");
                print("notImplemented");
            }
        });
    }

    public void listen(String channel) {
        // Added before the listen call, so events sent back while that call is handled already
        // print as events.
        eventChannels.add(channel);
        call(channel, "listen", null);
    }

    public View view(String viewType, int id, Object params) {
        // Uses the factory the app registered for viewType; the created view's class name is
        // printed.
        PlatformViewFactory factory = activity.getFlutterEngine().getPlatformViewRegistry().getFactory(viewType);
        View view = factory.create(activity, id, params).getView();
        print("view " + viewType + " " + id + ": " + view.getClass().getSimpleName());
        return view;
    }

    public void intent(String uri) {
        // Delivers the URI to the running activity as a VIEW intent through the controller.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** Runs the main looper while background work goes on, for ms milliseconds. */
    public void waitMs(long ms) throws InterruptedException {
        // Advances the main looper's clock in 10 ms steps and sleeps as long, so background
        // threads make progress; ms of 25 gives three steps, 30 ms in all. The final idle runs
        // whatever is due at the end.
        for (long waited = 0; waited < ms; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ms for a printed line that holds text; returns it, or null. */
    public String waitFor(String text, long ms) throws InterruptedException {
        // Checks all lines, then waits 50 ms; with ms 100 it checks three times, at 0, 50 and 100,
        // before returning null.
        for (long waited = 0; waited <= ms; waited += 50) {
            // Iterating a synchronized list needs its lock, because print can add lines while the
            // loop runs.
            synchronized (lines) {
                for (String line : lines) {
                    if (line.contains(text)) {
                        return line;
                    }
                }
            }
            waitMs(50);
        }
        return null;
    }

    @Override
    public void onMessage(String channel, String method, Object arguments, MethodChannel.Result callback) {
        if (eventChannels.contains(channel)) {
            print("event " + channel + ": " + toJson(arguments));
        } else {
            print("dart " + channel + " " + method + ": " + toJson(arguments));
        }
        // Every message that carries a callback is answered with a null success.
        if (callback != null) {
            callback.success(null);
        }
    }

    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Call arguments as a map: key, value, key, value... */
    public static Map<String, Object> args(Object... keyValues) {
        // Takes arguments in pairs, so the count must be even and each key a String; args("id", 1,
        // "name", "x") gives {id=1, name=x}.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** JSON as Flutter's codec delivers it: maps, lists, Integer (Long past int), Double, Boolean, String, null. */
    public static Object fromJson(String json) throws Exception {
        return fromJsonValue(new JSONTokener(json).nextValue());
    }

    private static Object fromJsonValue(Object value) throws Exception {
        // Converts recursively: objects to HashMap, arrays to ArrayList, JSONObject.NULL to null,
        // and numbers, booleans and strings as the tokener read them; {"a":[1,null]} becomes
        // {a=[1, null]}.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, fromJsonValue(object.get(k)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    public static String toJson(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(JSONObject.wrap(value));
    }
}
