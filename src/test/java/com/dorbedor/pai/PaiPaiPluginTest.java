/*
 * Exercises the pai plug-in in Robolectric. setUp starts the app and calls initPlugin, then the
 * tests check registration and activity re-attachment, clip joining on the video_join channel with
 * its error codes, and saving a video to the media store. clip writes generated bytes to the
 * cache, mp4 builds small MP4 files with Mp4Writer, and bean builds the JSON for one clip;
 * VideoEditTest reuses these helpers.
 */
package com.dorbedor.pai;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.dorbedor.pai.util.UGCKit;
import com.tencent.ugc.Mp4Writer;

import example.DartSide;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static example.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pai plug-in from the app's start: registration, the pai channel and clip joining.
 */
@RunWith(RobolectricTestRunner.class)
public class PaiPaiPluginTest {
    /**
     * Shared with VideoEditTest, which imports PAI and the helpers statically.
     */
    public static final String PAI = "plugins.dorbedor.paipai/pai";
    static final String JOIN = "plugins.dorbedor.paipai/video_join";
    private DartSide d;

    @Before
    public void setUp() {
        d = new DartSide();
        d.app(null);
        d.call(PAI, "initPlugin", args("isConsoleEnabledLog", true));
    }

    /** A file of those bytes in the cache; returns its path. */
    static String clip(String name, byte[] bytes) throws Exception {
        // Files go to the app context's cache dir; Files.write replaces any existing file of that
        // name.
        File file = new File(UGCKit.getAppContext().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /** An MP4 of that duration and size (moov/mvhd and a video tkhd), the payload in its mdat. */
    static byte[] mp4(long durationMs, int width, int height, byte... payload) throws Exception {
        // The payload is appended straight after writeHead, so calling with no payload bytes gives
        // a header-only file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Mp4Writer.writeHead(out, durationMs, width, height);
        out.write(payload);
        return out.toByteArray();
    }

    static String bean(String path, long duration) {
        // path and uri get the same value; this is the JSON one clip takes inside viewList.
        return "{\"path\":\"" + path + "\",\"uri\":\"" + path + "\",\"duration\":" + duration + "}";
    }

    Object code(String channelMethod) {
        // Throws when the method has no reply yet, so it is only used after a synchronous reply or
        // a successful waitFor.
        return ((Map<?, ?>) d.replies.get(channelMethod)).get("code");
    }

    @Test
    public void registrationAndInit() {
        // initPlugin answered 0, set UGCKit's context to the application context and registered
        // both platform view factories.
        assertEquals(0, code(PAI + " initPlugin"));
        assertEquals(d.activity.getApplicationContext(), UGCKit.getAppContext());
        assertNotNull(d.activity.getFlutterEngine().getPlatformViewRegistry().getFactory("plugins.dorbedor.paipai/video_edit_type"));
        assertNotNull(d.activity.getFlutterEngine().getPlatformViewRegistry().getFactory("plugins.dorbedor.paipai/video_record_type"));
        // An empty viewList answers -5 at once.
        d.call(JOIN, "generateVideo", args("viewList", "[]"));
        assertEquals(-5, code(JOIN + " generateVideo"));
        d.call(PAI, "dispose", null);
        assertFalse(d.lines.get(d.lines.size() - 1).contains("dispose"));
        // the engine outlives its activity (e.g. a configuration change): the edit factory lets
        // the old activity go and gets the new one
        PluginRegistry plugins = d.activity.getFlutterEngine().getPlugins();
        PlatformViewRegistry views = d.activity.getFlutterEngine().getPlatformViewRegistry();
        // The factory's activity field is read by reflection: detaching sets it to null, and
        // attaching a fresh activity sets it to that activity.
        plugins.detachFromActivity();
        assertNull(ReflectionHelpers.getField(views.getFactory("plugins.dorbedor.paipai/video_edit_type"), "activity"));
        Activity recreated = Robolectric.buildActivity(Activity.class).create().get();
        plugins.attachToActivity(recreated);
        assertEquals(recreated, ReflectionHelpers.getField(views.getFactory("plugins.dorbedor.paipai/video_edit_type"), "activity"));
    }

    @Test
    public void joinsClipsIntoOneFile() throws Exception {
        // Two clips of 2000 ms at 320x240 and 1500 ms at 640x360 give a reply duration of 3500 =
        // 2000 + 1500.
        String a = clip("a.mp4", mp4(2000, 320, 240, (byte) 1));
        String b = clip("b.mp4", mp4(1500, 640, 360, (byte) 2));
        d.call(JOIN, "generateVideo", args("viewList", "[" + bean(a, 2000) + "," + bean(b, 1500) + "]",
                "totalDuration", 3500, "videoResolution", 3));
        // Joining answers asynchronously, so the reply line is awaited for up to 5 s before the
        // reply map is read.
        assertNotNull(d.waitFor("reply " + JOIN + " generateVideo", 5000));
        Map<?, ?> reply = (Map<?, ?>) d.replies.get(JOIN + " generateVideo");
        assertEquals(0, reply.get("code"));
        assertEquals(3500L, reply.get("duration"));
        // the joined file reads back as the clips' total at the first clip's size
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource((String) reply.get("path"));
        assertEquals(Arrays.asList("3500", "320", "240"), Arrays.asList(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        // Progress 100 must already have been sent by the time of the reply, so the wait is 0.
        assertNotNull(d.waitFor("dart " + JOIN + " onJoinProgress: {\"progress\":100}", 0));
    }

    @Test
    public void singleClipAnswersItsOwnPathAndDuration() throws Exception {
        String a = clip("one.mp4", mp4(2400, 320, 240));
        // With one clip the reply is that clip's own path and its bean duration of 2400, and
        // totalDuration 9999 is ignored.
        d.call(JOIN, "generateVideo", args("viewList", "[" + bean(a, 2400) + "]", "totalDuration", 9999));
        assertNotNull(d.waitFor("reply " + JOIN + " generateVideo", 5000));
        Map<?, ?> reply = (Map<?, ?>) d.replies.get(JOIN + " generateVideo");
        assertEquals(Arrays.asList(0, a, 2400L), Arrays.asList(reply.get("code"), reply.get("path"), reply.get("duration")));
    }

    @Test
    public void joinErrorCodes() throws Exception {
        // A viewList that is not JSON answers -5, like an empty list. A second clip that is a
        // single byte, or one that is missing, answers -10.
        d.call(JOIN, "generateVideo", args("viewList", "not json"));
        assertEquals(-5, code(JOIN + " generateVideo"));
        String good = clip("good.mp4", mp4(1000, 320, 240));
        String damaged = clip("damaged.mp4", new byte[]{0});
        d.call(JOIN, "generateVideo", args("viewList", "[" + bean(good, 1000) + "," + bean(damaged, 1000) + "]"));
        assertEquals(-10, code(JOIN + " generateVideo"));
        d.call(JOIN, "generateVideo", args("viewList", "[" + bean(good, 1000) + "," + bean(good + ".gone", 1000) + "]"));
        assertEquals(-10, code(JOIN + " generateVideo"));
        // stopping a running join answers it with -7
        d.call(JOIN, "generateVideo", args("viewList", "[" + bean(good, 1000) + "," + bean(good, 1000) + "]"));
        d.call(JOIN, "stopGenerateVideo", null);
        // The reply is -7 right after stopGenerateVideo and is still -7 200 ms later, so the
        // stopped join keeps -7 as its answer.
        assertEquals(-7, code(JOIN + " generateVideo"));
        assertEquals(0, code(JOIN + " stopGenerateVideo"));
        d.waitMs(200);
        assertEquals(-7, code(JOIN + " generateVideo"));
    }

    @Test
    public void savesVideoToAlbum() throws Exception {
        String video = clip("saved.mp4", new byte[]{7, 7});
        // No valid video is needed: a two-byte file is saved, and the media store insert uses its
        // file name as DISPLAY_NAME.
        d.call(JOIN, "saveVideoToDCIM", args("videoPath", video, "coverPath", null, "duration", 2000, "isThread", false));
        assertNotNull(d.waitFor("reply " + JOIN + " saveVideoToDCIM", 5000));
        assertEquals(0, code(JOIN + " saveVideoToDCIM"));
        ShadowContentResolver resolver = shadowOf(d.activity.getContentResolver());
        assertEquals("saved.mp4", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.Video.Media.DISPLAY_NAME));
        // A missing source file answers -20.
        d.call(JOIN, "saveVideoToDCIM", args("videoPath", video + ".gone", "duration", 2000));
        assertNotNull(d.waitFor("reply " + JOIN + " saveVideoToDCIM: {\"code\":-20", 5000));
    }
}
