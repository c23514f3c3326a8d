/*
 * Drives the video-record platform view through its method channel, then checks each reply's code
 * and state fields along with the state of the recording SDK's singleton and its beauty manager,
 * which it reads by reflection. setUp starts the app, initialises the plug-in with console logging
 * and creates view id 7, whose channel name CH ends in that same id. Every test then goes through
 * call, which clears the stored reply before sending, so a method that answers nothing reads as
 * null rather than as an earlier reply.
 */
package com.dorbedor.pai.record;

import com.dorbedor.pai.record.param.RecordParams;
import com.dorbedor.pai.util.ConvertUtils;
import com.qw.dorbedor.MainActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import example.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static com.dorbedor.pai.PaiPaiPluginTest.PAI;
import static example.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The record view from the app's start: the pai plug-in's view type
 * plugins.dorbedor.paipai/video_record_type, then calls on the view's channel.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordViewTest {
    private static final String TYPE = "plugins.dorbedor.paipai/video_record_type";
    private static final String CH = "plugins.dorbedor.paipai/video_record_viewId_7";
    private DartSide d;
    private Map<String, Object> replies;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        d = new DartSide();
        activity = d.app(null);
        replies = d.replies;
        d.call(PAI, "initPlugin", args("isConsoleEnabledLog", true));
        Object view = d.view(TYPE, 7, null);
        assertTrue(view instanceof TXCloudVideoView);
    }

    private Map<?, ?> call(String method, Object args) throws Exception {
        // Replies are keyed by channel and method joined with a space. Removing the old entry
        // first keeps a repeated method, such as startRecord here, from returning its previous
        // reply.
        replies.remove(CH + " " + method);
        d.call(CH, method, args);
        return (Map<?, ?>) replies.get(CH + " " + method);
    }

    private String waitFor(String prefix) throws Exception {
        // Waits up to 100 ms for a message sent to the Dart side that starts with prefix, and
        // returns its text.
        return d.waitFor(prefix, 100L);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, so the
        // field must be declared there. setAccessible lets the test read the SDK's private state.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void assertCode(int code, Map<?, ?> reply) {
        assertNotNull(reply);
        // reply.get returns an Object, so this resolves to assertEquals(Object, Object) with the
        // int boxed to Integer. The reply's code must therefore be an Integer; a Long with the
        // same value would fail.
        assertEquals(code, reply.get("code"));
    }

    @Test
    public void recordJobs() throws Exception {
        TXUGCRecord sdk = TXUGCRecord.getInstance(activity);
        Object beauty = sdk.getBeautyManager();
        // The map is fetched once and read again after each call, so the later level assertions
        // depend on the manager updating this same map instance.
        Map<?, ?> levels = (Map<?, ?>) field(beauty, "mLevels");

        // 初始化前：预览参数错误 -8，录制需先预览 -22
        assertCode(-8, call("startCameraPreview", null));
        assertCode(-22, call("startRecord", null));
        // A minDuration that is not a number makes initConfig fail with the same -8 as starting a
        // preview with no parameters.
        assertCode(-8, call("initConfig", args("params", "{\"minDuration\":\"abc\"}", "isAutoPreview", true)));

        Map<?, ?> r = call("initConfig", args("params",
                "{\"beautyLevel\":6,\"filterType\":2,\"propPath\":\"/m\",\"frontCamera\":false}", "isAutoPreview", true));
        assertCode(0, r);
        assertEquals(2, r.get("recordStatus"));
        assertEquals(true, r.get("mPreviewFlag"));
        assertEquals(true, r.get("canChangeMusic"));
        assertEquals(false, r.get("canDeleteParts"));
        // The beautyLevel 6 from the params is stored unchanged; compare setBeautyLevel 12, which
        // is stored as 4.
        assertEquals(6, levels.get("beauty"));
        assertNotNull(field(beauty, "mFilter"));
        assertEquals("/m", field(beauty, "mMotionTmpl"));
        assertEquals(false, field(beauty, "mMotionMute"));
        TXRecordCommon.TXUGCCustomConfig config = (TXRecordCommon.TXUGCCustomConfig) field(sdk, "mConfig");
        assertFalse(config.isFront);
        // minDuration was not in the params, yet the config holds 1000, so that value comes from
        // the plug-in's defaults.
        assertEquals(1000, config.minDuration);

        assertCode(0, call("setFocusPosition", args("x", 10, "y", 20)));
        assertCode(0, call("switchCamera", null));
        // switchCamera changes the same config object that was read above, so isFront goes from
        // false to true.
        assertTrue(config.isFront);

        // 无 licence：录制开不起来，状态仍为未录制
        r = call("startRecord", null);
        assertCode(-19, r);
        assertEquals("licence校验失败", r.get("message"));
        assertEquals(2, r.get("recordStatus"));

        assertCode(0, call("pauseRecord", args("stopPreview", false)));
        String points = waitFor("dart " + CH + " onRecordPausePoints");
        // Pausing when nothing is recorded still answers 0 and sends onRecordPausePoints with null
        // pause points and 0 milliseconds.
        assertTrue(points, points.contains("\"pausePoints\":null") && points.contains("\"milliSecond\":0"));
        // With no recorded parts, stopRecord fails with -20 and deleteLastPart fails with -21.
        assertCode(-20, call("stopRecord", null));
        assertCode(-21, call("deleteLastPart", null));

        assertCode(0, call("setRecordMusicPath", args("bgmPath", "/music.mp3")));
        // Setting background music mutes the motion template's sound, which initConfig had left
        // unmuted.
        assertEquals(true, field(beauty, "mMotionMute"));
        assertCode(0, call("setStaticFilter", args("filterType", 0)));
        assertNull(field(beauty, "mFilter"));
        // A requested level of 12 is stored as 4, not passed through. With type 20106, a level of
        // 7 is kept as 7 but 12 becomes 0 in eyeScale.
        assertCode(0, call("setBeautyLevel", args("beautyLevel", 12)));
        assertEquals(4, levels.get("beauty"));
        assertCode(0, call("advanceBeautyEffects", args("type", 20106, "level", 7)));
        assertEquals(7, levels.get("eyeScale"));
        assertCode(0, call("advanceBeautyEffects", args("type", 20106, "level", 12)));
        assertEquals(0, levels.get("eyeScale"));
        // clearBeautyEffect sets beauty to the given 3 and whiteness to 1.
        assertCode(0, call("clearBeautyEffect", args("beautyLevel", 3)));
        assertEquals(3, levels.get("beauty"));
        assertEquals(1, levels.get("whiteness"));
        assertCode(0, call("setRecordStagePath", args("propPath", "/p")));
        assertEquals("/p", field(beauty, "mMotionTmpl"));

        // After the preview stops, startRecord falls back to -22, the same code it gave before
        // initConfig.
        r = call("stopCameraPreview", null);
        assertEquals(false, r.get("mPreviewFlag"));
        assertCode(-22, call("startRecord", null));

        // The two unknown names are handled differently: somethingElse is answered with code 0,
        // while xxx gets no reply at all.
        assertCode(0, call("somethingElse", null));
        assertNull(call("xxx", null));
        r = call("dispose", null);
        assertCode(0, r);
        assertEquals(2, r.get("recordStatus"));
        assertEquals(false, r.get("mPreviewFlag"));
        // dispose removes the listener from the SDK singleton.
        assertNull(field(sdk, "mListener"));
    }

    @Test
    public void initConfigWithoutPreviewAndParsing() throws Exception {
        // A bgmPath in the params mutes the motion sound just as setRecordMusicPath does.
        Map<?, ?> r = call("initConfig", args("params", "{\"bgmPath\":\"/a.mp3\"}", "isAutoPreview", false));
        assertCode(0, r);
        assertEquals(false, r.get("mPreviewFlag"));
        assertEquals(true, field(TXUGCRecord.getInstance(activity).getBeautyManager(), "mMotionMute"));
        // 未预览时对焦什么也不做但仍成功；之后可手动开启预览
        assertCode(0, call("setFocusPosition", args("x", 1, "y", 1)));
        assertEquals(true, call("startCameraPreview", null).get("mPreviewFlag"));

        // Leaving out params gives -8 even after an earlier initConfig succeeded.
        assertCode(-8, call("initConfig", args("isAutoPreview", true)));

        // The parser is called directly. Fields that are left out keep their defaults, such as
        // frontCamera true, while the given ones come through, with micVolume as a float and
        // bgmPath as the music path.
        RecordParams p = ConvertUtils.parseToRecordConfig(
                "{\"minDuration\":5000,\"maxDuration\":15000,\"touchFocus\":false,\"micVolume\":0.5,\"bgmPath\":\"/b\"}");
        assertEquals(5000, p.getMinDuration());
        assertEquals(15000, p.getMaxDuration());
        assertFalse(p.isTouchFocus());
        assertTrue(p.isFrontCamera());
        assertEquals(0.5f, p.getMicVolume(), 0f);
        assertEquals("/b", p.obtainMusicParams().path);
    }
}
