package example;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lorvinia.pulse.eva.EvaDirector;
import com.lorvinia.pulse.eva.EvaModel;
import com.lorvinia.pulse.eva.LorviNiaEva;
import com.lorvinia.pulse.utils.av.AudioReader;
import com.lorvinia.pulse.utils.av.Muxer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * One short example of the library com.lorvinia.pulse (nothing in the app calls it):
 * mvn -q test -Dtest=PulseExample
 * EVA: a model file with an image asset, its lists, a director with a player and a producer.
 * Media: Robolectric's MediaExtractor, MediaCodec and MediaMuxer stand in for the device's codecs;
 * the example gives them an AAC track, reads it back as PCM and muxes AAC and H.264 packets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PulseExample.Extractor.class)
public class PulseExample {

    /** As on a device (API 21+), readSampleData leaves the buffer's position and limit on the sample. */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Override
        @Implementation
        protected int readSampleData(ByteBuffer buf, int offset) {
            int size = super.readSampleData(buf, offset);
            if (size >= 0) {
                buf.position(offset).limit(offset + size);
            }
            return size;
        }
    }

    /** A model file (JSON, as the EVA stand-in reads it) with a 400x200 image asset; returns its path. */
    public static String writeModel(File dir) throws Exception {
        new File(dir, "images").mkdirs();
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "images/img_0.png"));
        File json = new File(dir, "data.json");
        Files.write(json.toPath(), ("{\"v\":\"5.5.2\",\"w\":720,\"h\":1280,\"assets\":["
                + "{\"id\":\"image_0\",\"w\":400,\"h\":200,\"u\":\"images/\",\"p\":\"img_0.png\"},"
                + "{\"id\":\"video_0\",\"u\":\"\",\"p\":\"clip.mp4\"}],\"layers\":[]}")
                .getBytes(StandardCharsets.UTF_8));
        return json.getPath();
    }

    /** An AAC track of 2 s (AudioSpecificConfig 0x12 0x10: 44.1 kHz stereo) for MediaExtractor. */
    public static void addAacTrack(String path, byte[] samples) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x10}));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
    }

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = ctx.getCacheDir();

        // EVA
        LorviNiaEva.register();
        EvaModel model = new EvaModel();
        System.out.println("model: " + model.create(writeModel(dir)) + ", " + model.getWidth() + "x" + model.getHeight());
        for (EvaModel.VideoReplaceItem item : model.listReplaceableImageAssets()) {
            System.out.println("image " + item.id + ": " + item.resPath + ", thumbnail "
                    + item.thumbnail.getWidth() + "x" + item.thumbnail.getHeight());
        }
        EvaDirector director = new EvaDirector();
        System.out.println("director open: " + director.open(model));
        System.out.println("updateText: " + director.updateText("text_0", "Hello"));
        director.updateAudioMixWeight(0.3);
        System.out.println("player open: " + director.newPlayer().open());
        System.out.println("producer init: " + director.newProducer().init(new File(dir, "out.mp4").getPath()));
        model.debugDump();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvaEngine")) {
            System.out.println("debugDump: " + item.msg);
        }
        director.close();

        // Media
        String input = new File(dir, "in.m4a").getPath();
        addAacTrack(input, new byte[400]);
        AudioReader reader = new AudioReader();
        System.out.println("AudioReader open: " + reader.open(input) + ", " + reader.getSampleRate() + " Hz, "
                + reader.getChannels() + " channels, " + reader.getFrameSize() + " samples a frame");
        int frames = 0;
        while (reader.readNextFrame() != null) {
            frames++;
        }
        reader.close();
        System.out.println("PCM frames: " + frames);

        File out = new File(dir, "out.mp4");
        Muxer muxer = new Muxer(out.getPath());
        byte[] spsPps = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        System.out.println("tracks: video " + muxer.addVideo(spsPps, 320, 240) + ", audio " + muxer.addAudio(new byte[]{0x12, 0x10}, 44100, 2));
        System.out.println("start: " + muxer.start());
        System.out.println("written: video " + muxer.writeVideo(new byte[100], 0, MediaExtractor.SAMPLE_FLAG_SYNC)
                + ", audio " + muxer.writeAudio(new byte[20], 23, 0));
        muxer.stop();
        System.out.println(out.getName() + ": " + out.length() + " bytes");
    }
}
