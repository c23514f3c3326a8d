/*
 * Tests GpuPituProcessor under Robolectric by calling it the way a video SDK calls its beauty
 * processor: init, output size changes, frames, beauty levels, a motion template, mute, face
 * points and destroy. The helpers reach private state by reflection, so the assertions see the
 * processor's filter chain, detection scale, sticker and material path directly. The steps depend
 * on one another and must stay in this order: the second template change is checked against the
 * sticker and path set by the first.
 */
package com.tencent.rtmp.beauty;

import android.graphics.PointF;

import com.tencent.aekit.api.standard.filter.AEFaceBeauty;
import com.tencent.aekit.api.standard.filter.AESmooth;
import com.tencent.aekit.api.standard.filter.AESticker;
import com.tencent.aekit.api.supplement.filter.AEFaceTransformForWesee;
import com.tencent.ttpic.openapi.util.VideoPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * GpuPituProcessor driven as the LiteAV SDK drives its beauty processor.
 */
@RunWith(RobolectricTestRunner.class)
public class GpuPituProcessorTest {

    /**
     * Passing a Class reads a static field with a null receiver. Otherwise it reads an instance
     * field. Only fields declared on that exact class are found, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /**
     * Writes an instance field the same way as field(). It has no static case.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Gives changeMotionTmpl a material folder: a new temp directory holding the given JSON as
     * params.json, returned as an absolute path.
     */
    private static String material(String json) throws Exception {
        File dir = Files.createTempDirectory("motion").toFile();
        Files.write(new File(dir, "params.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        return dir.getAbsolutePath();
    }

    /**
     * Lists the filters the processor's filterChain holds after the last processFrame call.
     */
    private static List<?> chain(GpuPituProcessor p) throws Exception {
        return (List<?>) field(field(p, "filterChain"), "mFilters");
    }

    @Test
    public void processesFramesInRenderOrder() throws Exception {
        GpuPituProcessor p = new GpuPituProcessor();
        p.init();
        // The output texture is fixed at init. Each processFrame below must return it whatever
        // input id is passed (42, 43).
        int out = (int) field(p, "textureId");

        p.onOutputSizeChanged(320, 480);
        // The detection scale follows the output size: 320x480 gives 0.5 and 720x1280 gives 1/6.
        // The face-point check below relies on the second value.
        assertEquals(0.5f, (float) field(p, "aiDetectScale"), 0f);
        p.onOutputSizeChanged(720, 1280);
        assertEquals(1f / 6f, (float) field(p, "aiDetectScale"), 0f);

        // 所有等级为 0 且无贴纸：滤镜链为空，无人脸
        assertEquals(out, p.processFrame(42));
        assertTrue(chain(p).isEmpty());
        assertNull(p.getFacePoints());

        p.setBeautyLevel(3);
        p.setFaceSlimLevel(-1);
        p.setEyeLightenLevel(1);
        String path = material("{\"lipsLut\":\"lips.png\"}");
        p.changeMotionTmpl(path);
        p.setMotionMute(true);
        // Mute is observed through the static VideoPrefsUtil.sMaterialMute flag, which destroy is
        // expected to clear again.
        assertEquals(true, field(VideoPrefsUtil.class, "sMaterialMute"));
        AESticker sticker = (AESticker) field(p, "sticker");
        assertEquals(out, p.processFrame(43));
        List<?> c = chain(p);
        // Beauty 3, slim -1 and eye 1 with a sticker give five filters. The sticker's two filters
        // wrap the smoothing, face beauty and face transform filters in that order.
        assertEquals(5, c.size());
        assertSame(sticker.getBeforeTransFilter(), c.get(0));
        assertTrue(c.get(1) instanceof AESmooth);
        assertTrue(c.get(2) instanceof AEFaceBeauty);
        assertTrue(c.get(3) instanceof AEFaceTransformForWesee);
        assertSame(sticker.getAfterTransFilter(), c.get(4));
        // The lipsLut name from params.json is resolved against the material folder, giving path +
        // separator + "lips.png".
        assertEquals(path + File.separator + "lips.png", field(field(p, "faceBeauty"), "mLipsLut"));

        // 依赖模块未加载：保留原贴纸与素材路径
        p.changeMotionTmpl(material("{\"dependencies\":[\"PTHandDetector\"]}"));
        assertSame(sticker, field(p, "sticker"));
        assertEquals(path, field(p, "materialPath"));

        // 关键点按检测缩放后的尺寸(取整)归一：720 * 1/6 = 120，1280 * 1/6 -> 213
        List<PointF> points = new ArrayList<>();
        // 89 points flatten to 178 floats, so fp[177] is the last y. Worked example: 60 / 120 =
        // 0.5 and 106.5 / 213 = 0.5.
        for (int i = 0; i < 89; i++) {
            points.add(new PointF(60, 106.5f));
        }
        set(p, "facePoints", points);
        float[] fp = p.getFacePoints();
        assertEquals(0.5f, fp[0], 1e-6f);
        assertEquals(0.5f, fp[177], 1e-6f);

        // destroy must undo the global mute and drop the sticker.
        p.destroy();
        assertEquals(false, field(VideoPrefsUtil.class, "sMaterialMute"));
        assertNull(field(p, "sticker"));
    }
}
