/*
 * Tests the video edit platform view. Each view is created by id through the video_edit_type
 * factory and talks on its own channel, video_edit_viewId_ followed by the id. call reads an
 * answer given during the call and await polls for one that comes later; layout and tap drive
 * touches on a 720x1280 root. The tests cover video loading, playback and export, the
 * three-picture page, and caption selection, editing, deletion and rotation.
 */
package com.dorbedor.pai;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorbedor.pai.component.bubbleview.BubbleView;
import com.dorbedor.pai.component.floatlayer.FloatLayerViewGroup;
import com.dorbedor.pai.util.UGCKit;
import com.tencent.ugc.TXVideoEditConstants;

import example.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.dorbedor.pai.PaiPaiPluginTest.PAI;
import static example.DartSide.args;
import static com.dorbedor.pai.PaiPaiPluginTest.bean;
import static com.dorbedor.pai.PaiPaiPluginTest.clip;
import static com.dorbedor.pai.PaiPaiPluginTest.mp4;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The edit platform view from the app's start: video and picture pages, export and captions.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {
    private static final String TYPE = "plugins.dorbedor.paipai/video_edit_type";
    private static final String CH = "plugins.dorbedor.paipai/video_edit_viewId_";
    private DartSide d;

    @Before
    public void setUp() {
        d = new DartSide();
        d.app(null);
        d.call(PAI, "initPlugin", args("isConsoleEnabledLog", true));
    }

    private Map<?, ?> call(int id, String method, Object... keyValues) {
        // The old reply is removed first, so a null result means no synchronous answer, not a
        // stale one.
        d.replies.remove(CH + id + " " + method);
        d.call(CH + id, method, args(keyValues));
        return (Map<?, ?>) d.replies.get(CH + id + " " + method);
    }

    /** Waits for the answer to a call whose reply comes later. */
    private Map<?, ?> await(int id, String method) throws Exception {
        // Up to 500 polls of 10 ms, about 5 s; returns null if no reply arrives.
        for (int i = 0; i < 500 && !d.replies.containsKey(CH + id + " " + method); i++) {
            d.waitMs(10);
        }
        return (Map<?, ?>) d.replies.get(CH + id + " " + method);
    }

    private static String picture(String name) throws Exception {
        File file = new File(UGCKit.getAppContext().getCacheDir(), name);
        // Writes a real 200x80 PNG with the JDK's ImageIO so that it decodes; that size later
        // becomes the export size.
        ImageIO.write(new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private String videoParams(String path, long duration) {
        return "{\"videoBean\":" + bean(path, duration) + "}";
    }

    @Test
    public void videoPagePlaysAndAnswersErrors() throws Exception {
        View view = d.view(TYPE, 1, args("pageType", "video", "mode", "1"));
        assertTrue(view instanceof ViewGroup);
        String video = clip("v.mp4", new byte[]{1});
        // Empty params and a bean duration of 0 both answer -8.
        assertEquals(-8, call(1, "setDataSource", "params", "").get("code"));
        assertEquals(-8, call(1, "setDataSource", "params", videoParams(video, 0)).get("code"));
        // a failed load does not leave the page loading
        Map<?, ?> loaded = call(1, "setDataSource", "params", videoParams(video, 1000), "isAutoPlay", true);
        assertEquals(0, loaded.get("code"));
        assertEquals(true, loaded.get("isPlaying"));
        // Each play-control call answers synchronously with the new isPlaying: pause gives false,
        // resume true, stop false and start true.
        assertEquals(false, call(1, "pausePlay").get("isPlaying"));
        assertEquals(true, call(1, "resumePlay", "isAutoPlay", true).get("isPlaying"));
        assertEquals(false, call(1, "stopPlay", "isShowFirstFrame", false).get("isPlaying"));
        assertEquals(true, call(1, "startPlay").get("isPlaying"));
        // stopping on the first frame loads the clip again without playing it
        Map<?, ?> first = call(1, "stopPlay", "isShowFirstFrame", true);
        assertEquals(Arrays.asList(0, false), Arrays.asList(first.get("code"), first.get("isPlaying")));
        // A BGM path that does not exist answers -11.
        assertEquals(-11, call(1, "setBGM", "bgmPath", video + ".gone").get("code"));
        assertEquals(0, call(1, "setBGM", "bgmPath", video, "isAutoPlay", true).get("code"));
        // The same argument map, with volume, effectType and filterType, is sent to each method,
        // and every one answers 0.
        for (String method : new String[]{"setBGMVolume", "setMicVolume", "setEffectType", "setStaticFilter",
                "setTransition", "setTemplateEffect", "restartPlay"}) {
            assertEquals(method, 0, call(1, method, "volume", 0.3, "effectType", 2, "filterType", 1).get("code"));
        }
        // the preview loops: at its end the state is pushed and play starts again
        d.waitMs(1100);
        assertNotNull(d.waitFor("dart " + CH + "1 onPlayStatusChange: {\"isPlaying\":true}", 0));
    }

    @Test
    public void videoPageExportsAndStops() throws Exception {
        d.view(TYPE, 2, args("pageType", "video", "mode", "0"));
        // the page plays (and exports) the first 1000 ms of a 3000 ms clip
        String video = clip("src.mp4", mp4(3000, 480, 854, (byte) 5));
        call(2, "setDataSource", "params", videoParams(video, 1000));
        // The export answers later with a path, duration 1000 taken from the bean, the source's
        // 480x854 size and a cover image file.
        d.call(CH + 2, "startGenerate", args("videoResolution", 1));
        Map<?, ?> reply = await(2, "startGenerate");
        assertEquals(0, reply.get("code"));
        assertTrue(new File((String) reply.get("path")).isFile());
        assertEquals(1000L, reply.get("duration"));
        assertEquals(480, reply.get("width"));
        assertEquals(854, reply.get("height"));
        assertTrue(new File((String) reply.get("coverImagePath")).isFile());
        // Progress 100 has already been sent when the reply is read, so the wait is 0.
        assertNotNull(d.waitFor("dart " + CH + "2 onGenerateProgress: {\"progress\":100}", 0));
        // a source that is not a video exports without readable details: -6 with its path
        call(2, "setDataSource", "params", videoParams(clip("raw.mp4", new byte[]{1}), 1000));
        // The earlier reply is removed so that await waits for the new export.
        d.replies.remove(CH + "2 startGenerate");
        d.call(CH + 2, "startGenerate", args("isGlobalWaterMark", false));
        reply = await(2, "startGenerate");
        assertEquals(-6, reply.get("code"));
        assertTrue(new File((String) reply.get("path")).isFile());
        // a stopped export answers -7
        d.call(CH + 2, "startGenerate", args());
        assertEquals(0, call(2, "stopGenerate").get("code"));
        // stopGenerate answers 0, and the pending export's reply is already -7.
        assertEquals(-7, ((Map<?, ?>) d.replies.get(CH + "2 startGenerate")).get("code"));
    }

    @Test
    public void picturePageNeedsThreeReadablePictures() throws Exception {
        // like a device, undecodable data gives no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        d.view(TYPE, 3, args("pageType", "image"));
        String a = picture("a.png"), b = picture("b.png"), c = picture("c.png");
        String broken = clip("broken.png", new byte[]{1, 2});
        String two = "[{\"path\":\"" + a + "\",\"uri\":\"" + a + "\"},{\"path\":\"" + b + "\",\"uri\":\"" + b + "\"}";
        // Two pictures answer -8 at once. A third picture that does not decode answers -9, but
        // only later, after decoding.
        assertEquals(-8, call(3, "setDataSource", "params", "{\"imageList\":" + two + "]}").get("code"));
        call(3, "setDataSource", "params", "{\"imageList\":" + two + ",{\"uri\":\"" + broken + "\"}]}");
        assertEquals(-9, await(3, "setDataSource").get("code"));
        String three = "{\"imageList\":" + two + ",{\"uri\":\"" + c + "\"}]}";
        call(3, "setDataSource", "params", three, "isAutoPlay", true);
        // a second load while the first decodes is refused
        assertEquals(-12, call(3, "setDataSource", "params", three).get("code"));
        // The refused load stored -12 under the same key; removing it makes await wait for the
        // first load's later reply.
        d.replies.remove(CH + "3 setDataSource");
        assertEquals(true, await(3, "setDataSource").get("isPlaying"));
        // An unknown transition type 99 still answers with the page playing.
        assertEquals(true, call(3, "setTransition", "transitionType", 99).get("isPlaying"));
        // three pictures of 3000 ms each export at the first picture's size
        d.call(CH + 3, "startGenerate", args());
        Map<?, ?> reply = await(3, "startGenerate");
        // Duration 9000 = 3 pictures × 3000 ms.
        assertEquals(Arrays.asList(0, 9000L, 200, 80), Arrays.asList(reply.get("code"), reply.get("duration"), reply.get("width"), reply.get("height")));
    }

    private static void layout(View root) {
        // Exact 720x1280 measure and layout put the root's centre at (360, 640), which the
        // rotation test relies on.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN, then UP 50 ms later at the same point; dispatching from the root lets the view
        // tree decide which child receives the tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void captionsAreAddedSelectedEditedAndCleared() throws Exception {
        ViewGroup root = (ViewGroup) d.view(TYPE, 4, args("pageType", "video"));
        layout(root);
        // The caption layer is the root's second child.
        FloatLayerViewGroup layer = (FloatLayerViewGroup) root.getChildAt(1);
        String bubble = picture("bubble.png");
        // A caption without bubblePath answers -8. Two valid adds give two children, and the last
        // one added, at index 1, is selected.
        assertEquals(-8, call(4, "addSelectBubbleCaption", "params", "{\"id\":\"a\"}").get("code"));
        call(4, "addSelectBubbleCaption", "params", "{\"id\":\"a\",\"bubblePath\":\"" + bubble + "\"}");
        call(4, "addSelectBubbleCaption", "params", "{\"id\":\"b\",\"bubblePath\":\"" + bubble + "\"}");
        assertEquals(2, layer.getChildCount());
        assertEquals(1, layer.getSelectedViewIndex());
        // text goes to the selected caption, answered once
        assertEquals(0, call(4, "setBubbleText", "text", "hello").get("code"));
        // Index 1 is caption b, which was selected when the text was set.
        BubbleView b = (BubbleView) layer.getChildAt(1);
        assertEquals("hello", b.getBubbleParams().text);
        // selecting by id, and adding a known id again only selects it
        call(4, "setBubbleCaptionStatus", "isClearSelectStatus", true, "isEnable", true, "id", "a");
        assertEquals(0, layer.getSelectedViewIndex());
        call(4, "addSelectBubbleCaption", "params", "{\"id\":\"b\",\"bubblePath\":\"" + bubble + "\"}");
        assertEquals(2, layer.getChildCount());
        assertEquals(1, layer.getSelectedViewIndex());
        // An empty id with isClearSelectStatus clears the selection, so the index becomes -1.
        call(4, "setBubbleCaptionStatus", "isClearSelectStatus", true, "id", "");
        assertEquals(-1, layer.getSelectedViewIndex());
        layout(root);
        // a tap on an unselected caption selects it and tells its id; a second tap asks for the text
        float x = b.getImageX() + b.getImageWidth() / 2, y = b.getImageY() + b.getImageHeight() / 2;
        // The tap point is the centre of caption b's image.
        tap(root, x, y);
        assertNotNull(d.waitFor("dart " + CH + "4 onBubbleCaptionChangePosition: {\"id\":\"b\"}", 0));
        tap(root, x, y);
        assertNotNull(d.waitFor("dart " + CH + "4 onShowBubbleTextDialog: {\"oldText\":\"hello\"}", 0));
        // the selected caption's delete corner removes it
        tap(root, b.getImageX() + b.getImageWidth() - 2, b.getImageY() + 2);
        // The tap 2 px inside the top-right corner of the now-selected b removes it and reports id
        // null.
        assertEquals(1, layer.getChildCount());
        assertNotNull(d.waitFor("dart " + CH + "4 onBubbleCaptionChangePosition: {\"id\":null}", 0));
        // clearAllSubtitle removes the remaining caption a.
        assertEquals(0, call(4, "clearAllSubtitle").get("code"));
        assertEquals(0, layer.getChildCount());
        assertEquals(0, call(4, "dispose").get("code"));
    }

    @Test
    public void captionTurnedByItsHandleGoesToTheEditorTurned() throws Exception {
        ViewGroup root = (ViewGroup) d.view(TYPE, 5, args("pageType", "video"));
        layout(root);
        call(5, "addSelectBubbleCaption", "params", "{\"id\":\"a\",\"bubblePath\":\"" + picture("bubble.png") + "\"}");
        BubbleView b = (BubbleView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        // w and h are the unrotated image size; after a quarter turn the editor's bitmap has them
        // swapped.
        float w = b.getImageWidth(), h = b.getImageHeight();
        // the handle in the bottom-right corner is dragged a quarter turn clockwise about the centre (360, 640)
        long t = SystemClock.uptimeMillis();
        // DOWN is the bottom-right corner (360 + w/2, 640 + h/2), shifted 2 px inward. The MOVE
        // point (360 - h/2, 640 + w/2) is that corner turned 90° clockwise about the centre, again
        // shifted by 2 px.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 358 + w / 2, 638 + h / 2, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 362 - h / 2, 638 + w / 2, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 362 - h / 2, 638 + w / 2, 0));
        // The editor is reached by reflection through the caption's listener, and its subtitle
        // list holds what was sent to it.
        Object editer = ReflectionHelpers.getField(ReflectionHelpers.getField(b, "mListener"), "mTXVideoEditer");
        List<TXVideoEditConstants.TXSubtitle> subtitles = ReflectionHelpers.getField(editer, "mSubtitles");
        Bitmap image = subtitles.get(0).titleImage;
        assertEquals(Arrays.asList((int) h, (int) w), Arrays.asList(image.getWidth(), image.getHeight()));
        // The turned caption is h wide, so its frame starts at 360 - h/2 with width h, within 0.5
        // px.
        assertEquals(360 - h / 2, subtitles.get(0).frame.x, 0.5);
        assertEquals(h, subtitles.get(0).frame.width, 0.5);
    }
}
