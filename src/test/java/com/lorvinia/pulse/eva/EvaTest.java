/*
 * Exercises the Eva model, editor, director, player and producer under Robolectric. Before each
 * test a model is written fresh into the app cache. Each edit is checked through
 * EvaModel.debugDump: the latest EvaEngine log message is read back and searched for the expected
 * update lines, so an edit is only visible after a dump. Weights appear in those lines with two
 * decimals, so 0.7f becomes 0.70. Opening by path, by asset and by model is checked for success
 * and for empty, null and missing input.
 */
package com.lorvinia.pulse.eva;

import example.PulseExample;

import android.content.Context;
import android.os.Environment;

import com.lorvinia.pulse.eva.test.EvaModelTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EvaTest {
    private Context ctx;
    private File dir;
    private String path;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        dir = ctx.getCacheDir();
        // writeModel returns the path that create and open take; the replaceable image lands
        // beside it as images/img_0.png in the same cache directory.
        path = PulseExample.writeModel(dir);
        LorviNiaEva.register();
    }

    private static String lastDump() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EvaEngine");
        // Takes the newest EvaEngine message, so several calls after one debugDump all read that
        // same dump; with nothing logged, get(-1) throws.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void model() {
        EvaModel model = new EvaModel();
        assertTrue(model.create(path));
        assertEquals(720, model.getWidth());
        assertEquals(1280, model.getHeight());

        EvaModel.VideoReplaceItem[] images = model.listReplaceableImageAssets();
        assertEquals(1, images.length);
        assertEquals("image_0", images[0].id);
        assertEquals(new File(dir, "images/img_0.png").getPath(), images[0].resPath);
        // 400x200 fits into 200x200 as 200x100
        assertEquals(200, images[0].thumbnail.getWidth());
        assertEquals(100, images[0].thumbnail.getHeight());
        EvaModel.VideoReplaceItem[] videos = model.listReplaceableVideoAssets();
        assertEquals("video_0", videos[0].id);
        assertTrue(videos[0].isVideo);
        assertEquals(0, model.listReplaceableTextAssets().length);
        assertEquals(0, model.listReplaceableMaskAssets().length);
        assertEquals(0, model.listReplaceableAudioAssets().length);

        EvaModelEditor editor = new EvaModelEditor();
        assertTrue(editor.attachModel(model));
        assertTrue(editor.updateImage("image_0", images[0].resPath, 0.7f));
        // The video slot accepts an image path and a weight above 1, which the dump prints as
        // 2.00.
        assertTrue(editor.updateVideo("video_0", images[0].resPath, 2f));
        // No audio asset is listed, yet an update for audio_0 is still accepted and dumped.
        assertTrue(editor.updateAudio("audio_0", images[0].resPath, 0.4f));
        model.debugDump();
        assertTrue(lastDump().contains("update image image_0 = " + images[0].resPath + ", weight 0.70"));
        assertTrue(lastDump().contains("update video video_0 = " + images[0].resPath + ", weight 2.00"));
        assertTrue(lastDump().contains("update audio audio_0 = " + images[0].resPath + ", weight 0.40"));

        // nested asset names are flattened into the external cache's eva directory
        EvaModel fromAsset = new EvaModel();
        assertTrue(fromAsset.createFromAsset(ctx, "eva/sample.eva"));
        assertTrue(new File(ctx.getExternalCacheDirs()[0], "eva/eva_sample.eva").isFile());
        // The width is 540 here, against 720 for the written model, so the asset copy was opened
        // and not the earlier path.
        assertEquals(540, fromAsset.getWidth());
    }

    @Test
    public void evaModelTestRunsToItsEnd() throws Exception {
        File hecc = new File(Environment.getExternalStorageDirectory(), "eva/hecc");
        hecc.mkdirs();
        PulseExample.writeModel(hecc);
        EvaModelTest.test();
        List<ShadowLog.LogItem> dumps = ShadowLog.getLogsForTag("EvaEngine");
        // Exactly two dumps are logged in this test: the first lacks text_0 and the second carries
        // its text update.
        assertEquals(2, dumps.size());
        assertFalse(dumps.get(0).msg.contains("text_0"));
        assertTrue(dumps.get(1).msg.contains("update text text_0 = AAAAAAAAAAAAAAAAAAAAAA"));
    }

    @Test
    public void director() {
        EvaModel model = new EvaModel();
        model.create(path);
        EvaDirector director = new EvaDirector();
        assertTrue(director.open(model));
        EvaModel.VideoReplaceItem image = model.listReplaceableImageAssets()[0];
        EvaReplaceConfig.ImageOrVideo config = new EvaReplaceConfig.ImageOrVideo();
        // Only audioMixWeight is set on the config, and it becomes the image's weight in the dump:
        // 0.8f is shown as 0.80.
        config.audioMixWeight = 0.8f;
        assertTrue(director.updateImage(image, config));
        assertTrue(director.updateText("text_0", "Hello"));
        // A whole-mix weight is dumped with * as its target, a separate one with the asset id.
        director.updateAudioMixWeight(0.3);
        director.updateAudioMixWeightSeparate("video_0", 0.6);
        model.debugDump();
        String dump = lastDump();
        assertTrue(dump.contains("update image image_0 = " + image.resPath + ", weight 0.80"));
        assertTrue(dump.contains("update text text_0 = Hello"));
        assertTrue(dump.contains("update mix *, weight 0.30"));
        assertTrue(dump.contains("update mix video_0, weight 0.60"));

        // newPlayer builds the player and also stores it, which is why getPlayer returns the same
        // instance.
        EvaDirector.Player player = director.newPlayer();
        assertTrue(player.open());
        assertSame(player, director.getPlayer());
        EvaDirector.Producer producer = director.newProducer();
        assertTrue(producer.init(new File(dir, "out.mp4").getPath()));
        assertSame(producer, director.getProducer());
        // a reset drops the director's player and producer
        director.resetPlayer();
        assertNull(director.getPlayer());
        director.resetProducer();
        assertNull(director.getProducer());
        // After a reset, a new player can still be made and opened on the same director.
        assertTrue(director.newPlayer().open());
        // a closed director starts no player
        director.close();
        assertNull(director.newPlayer());
        assertNull(director.getPlayer());

        EvaDirector byPath = new EvaDirector();
        // Opening by path builds the model inside the director, and a producer made from it
        // initialises too.
        assertTrue(byPath.open(path));
        assertTrue(byPath.newProducer().init(new File(dir, "out.mp4").getPath()));
        byPath.close();
    }

    @Test
    public void playerAndProducer() {
        EvaPlayer player = new EvaPlayer();
        assertTrue(player.open(path));
        // This player opens its own model from the path, so its Hi edit must not show up in the
        // separate model dumped below.
        assertTrue(player.updateText("text_0", "Hi"));

        EvaModel model = new EvaModel();
        model.create(path);
        EvaProducer producer = new EvaProducer();
        assertTrue(producer.init(new File(dir, "out.mp4").getPath(), model));
        EvaModel.VideoReplaceItem image = model.listReplaceableImageAssets()[0];
        // A default ImageOrVideo config gives weight 0.50 in the dump.
        assertTrue(producer.updateImage(image, new EvaReplaceConfig.ImageOrVideo()));
        assertTrue(producer.updateText("text_0", "Bye"));
        model.debugDump();
        assertTrue(lastDump().contains("update image image_0 = " + image.resPath + ", weight 0.50"));
        assertTrue(lastDump().contains("update text text_0 = Bye"));
        assertFalse(lastDump().contains("Hi"));
        // A producer needs a model; passing null makes init fail.
        assertFalse(new EvaProducer().init(new File(dir, "out.mp4").getPath(), null));
    }

    @Test
    public void pathChecks() {
        EvaModel model = new EvaModel();
        // the .eva suffix check is case sensitive; a missing asset opens nothing
        assertFalse(model.createFromAsset(ctx, "eva/sample.EVA"));
        assertFalse(model.createFromAsset(ctx, "eva/none.eva"));
        assertFalse(model.create(new File(dir, "none.json").getPath()));

        EvaDirector director = new EvaDirector();
        // Empty, null and missing paths, and null models, all make opening return false rather
        // than throw.
        assertFalse(director.open(""));
        assertFalse(director.open((String) null));
        assertFalse(director.open((EvaModel) null));
        assertFalse(director.open(new File(dir, "none.json").getPath()));
        assertFalse(new EvaPlayer().open(""));
        assertFalse(new EvaPlayer().open((EvaModel) null));
        assertFalse(new EvaModelEditor().attachModel(null));

        assertTrue(director.open(path));
        EvaDirector.Producer producer = director.newProducer();
        // A producer from an open director still rejects an empty or null output path.
        assertFalse(producer.init(""));
        assertFalse(producer.init(null));
        director.close();
    }
}
