/*
 * Drives AVDemuxer, AudioReader, CodecUtil and Muxer over tracks registered with Robolectric's
 * ShadowMediaExtractor under made-up paths. Each track is a MediaFormat plus a payload from
 * bytes(n), so the bytes read back can be compared exactly. Tests that need device-like behaviour
 * swap in their own shadows through @Config: Frames splits samples into frames of at most 400
 * bytes and counts releases, and LateCodec makes every other output dequeue come back empty. The
 * asserted numbers pin the utilities' return codes: durations are reported in milliseconds, and
 * each failure is marked by its own negative value.
 */
package com.lorvinia.pulse.utils.av;

import example.PulseExample;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Robolectric's MediaExtractor, MediaCodec (a copying decoder) and MediaMuxer stand in for the device's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PulseExample.Extractor.class)
public class AvTest {
    /**
     * SPS and PPS are each one unit behind a 4-byte start code; SPS_PPS is the two joined, 16
     * bytes, the form the tests pass in and expect back.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] AAC_CSD = {0x12, 0x10};

    /**
     * A durationUs of zero or less leaves KEY_DURATION unset, which the no-duration error case
     * relies on; csd-0 always carries AAC_CSD.
     */
    private static MediaFormat aac(long durationUs) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        if (durationUs > 0) {
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
        }
        format.setByteBuffer("csd-0", ByteBuffer.wrap(AAC_CSD));
        return format;
    }

    /** A file's AAC frames: samples of at most 400 bytes. Counts released extractors. */
    @Implements(MediaExtractor.class)
    public static class Frames extends PulseExample.Extractor {
        /**
         * Static, so it keeps counting across tests in the same run; callers compare it against a
         * value read just before.
         */
        static int released;

        @Override
        @Implementation
        protected int readSampleData(ByteBuffer buf, int offset) {
            // Reading into a 400-byte buffer caps each sample at 400 bytes, so an 800-byte track
            // comes back as two frames, as the late-decoder test shows.
            ByteBuffer frame = ByteBuffer.allocate(400);
            int size = super.readSampleData(frame, 0);
            if (size > 0) {
                buf.position(offset);
                // The frame is copied to offset and the buffer is left at position offset with
                // limit offset + size, so the caller sees exactly size bytes starting at offset.
                buf.put(frame).position(offset).limit(offset + size);
            }
            return size;
        }

        @Implementation
        protected void release() {
            // Only counts; nothing is passed on to the parent's release.
            released++;
        }
    }

    /** As a device's decoder, output is not ready at every other dequeue. */
    @Implements(MediaCodec.class)
    public static class LateCodec extends ShadowMediaCodec {
        /**
         * Count of output dequeues for this codec, starting at 0.
         */
        private int dequeues;

        @Override
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // Even counts answer TRY_AGAIN_LATER: dequeue 0 gets no output, dequeue 1 gets the
            // real result, dequeue 2 none again, so a reader has to retry.
            return dequeues++ % 2 == 0 ? MediaCodec.INFO_TRY_AGAIN_LATER
                    : super.native_dequeueOutputBuffer(info, timeoutUs);
        }
    }

    /**
     * Byte i holds i and wraps past 127 (index 128 holds -128), so a copied range such as 400 to
     * 800 can be told apart from the start of the array.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) i;
        }
        return b;
    }

    @Test
    public void demuxer() {
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 3_000_000);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // Frame rate 25 and operating rate 30 are both set, and the demuxer reports 30 as
        // framerate.
        video.setInteger(MediaFormat.KEY_OPERATING_RATE, 30);
        CodecUtil.setupFormatCSD(video, SPS_PPS);
        DataSource src = DataSource.toDataSource("/media/av.mp4");
        // The audio track is added first and the video second, so openForVideo has to pick the
        // second track.
        ShadowMediaExtractor.addTrack(src, aac(2_000_000), bytes(40));
        ShadowMediaExtractor.addTrack(src, video, bytes(300));

        AVDemuxer demuxer = new AVDemuxer();
        assertTrue(demuxer.openForVideo("/media/av.mp4"));
        AVDemuxer.CodecParam param = demuxer.getCodecParam();
        assertEquals(17, param.codec);
        // 3_000_000 microseconds are reported as 3000 milliseconds.
        assertEquals(3000, param.duration);
        assertEquals(3000, demuxer.getDuration());
        assertEquals(320, param.width);
        assertEquals(240, param.height);
        assertEquals(30, param.framerate);
        // csd-0 and csd-1 are joined again
        assertArrayEquals(SPS_PPS, param.codecSpec);

        // Seeking returns 0, and the single 300-byte sample is still the next packet.
        assertEquals(0, demuxer.seekTo(1_000_000));
        AVDemuxer.Packet pkt = demuxer.readNextPacket();
        assertEquals(300, pkt.size);
        assertArrayEquals(bytes(300), Arrays.copyOf(pkt.byteData, pkt.size));
        // Once the only packet is read, further reads keep returning null rather than failing.
        assertNull(demuxer.readNextPacket());
        assertNull(demuxer.readNextPacket());
        demuxer.close();
        // A closed demuxer reads nothing, and its seek returns -1.
        assertNull(demuxer.readNextPacket());
        assertEquals(-1, demuxer.seekTo(0));
        // opened again, it reports the new track
        assertTrue(demuxer.openForAudio("/media/av.mp4"));
        assertEquals(2000, demuxer.getDuration());

        AVDemuxer audio = new AVDemuxer();
        assertTrue(audio.openForAudio("/media/av.mp4"));
        // The AAC track maps to code 49 and keeps its csd-0 bytes unchanged.
        assertEquals(49, audio.getCodecParam().codec);
        assertEquals(44100, audio.getCodecParam().sampleRate);
        assertEquals(2, audio.getCodecParam().channels);
        assertArrayEquals(AAC_CSD, audio.getCodecParam().codecSpec);
        assertEquals(40, audio.readNextPacket().size);
        assertFalse(new AVDemuxer().openForAudio("/media/none.mp4"));
    }

    @Test
    public void audioReader() {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/media/a.m4a"), aac(2_000_000), bytes(400));
        AudioReader reader = new AudioReader();
        // 0 means opened; the default shadow codec copies input to output, so the decoded PCM
        // equals the track bytes.
        assertEquals(0, reader.open("/media/a.m4a"));
        assertEquals(44100, reader.getSampleRate());
        assertEquals(2, reader.getChannels());
        assertEquals(2000, reader.getDuration());
        // 400 bytes of 16-bit stereo PCM: 100 samples a channel
        assertEquals(100, reader.getFrameSize());
        assertArrayEquals(bytes(400), reader.readNextFrame());
        assertNull(reader.readNextFrame());
        assertNull(reader.readNextFrame());
        // Opening a reader that is already open returns -1.
        assertEquals(-1, reader.open("/media/a.m4a"));
        reader.close();
        // once closed, it opens and reads again, and closes twice
        assertEquals(0, reader.open("/media/a.m4a"));
        assertArrayEquals(bytes(400), reader.readNextFrame());
        reader.close();
        reader.close();
    }

    @Test
    @Config(shadows = {Frames.class, LateCodec.class})
    public void audioReaderLateDecoder() {
        // the decoder finds the two frames mono once it decodes them
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(512, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    // Kept from onConfigured so that process can change the format after
                    // configuration.
                    private MediaFormat format;

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                        // Setting the channel count to 1 while decoding makes the output format
                        // differ from the track's 2 channels.
                        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        this.format = format;
                    }
                }));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/media/two.m4a"), aac(2_000_000), bytes(800));
        AudioReader reader = new AudioReader();
        assertEquals(0, reader.open("/media/two.m4a"));
        // The channel count comes from the decoder (1), not the track (2), so open has to decode
        // before reporting; the frame size is then 400 bytes / (2 bytes x 1 channel) = 200.
        assertEquals(1, reader.getChannels());
        assertEquals(200, reader.getFrameSize());
        assertArrayEquals(bytes(400), reader.readNextFrame());
        // The second frame is bytes 400 to 800 of the track, and it arrives despite LateCodec's
        // empty dequeues.
        assertArrayEquals(Arrays.copyOfRange(bytes(800), 400, 800), reader.readNextFrame());
        assertNull(reader.readNextFrame());
    }

    @Test
    @Config(shadows = Frames.class)
    public void audioReaderErrors() {
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/media/v.mp4"), video, bytes(10));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/media/nodur.m4a"), aac(0), bytes(10));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/media/empty.m4a"), aac(2_000_000), new byte[0]);
        MediaFormat mp3 = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        mp3.setLong(MediaFormat.KEY_DURATION, 2_000_000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/media/a.mp3"), mp3, bytes(10));
        // The MPEG decoder throws in onConfigured, so opening that file fails at configuration.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(512, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        throw new IllegalStateException("no decoder");
                    }
                }));

        // -1: the file has no audio track.
        assertEquals(-1, new AudioReader().open("/media/v.mp4"));
        // -2: the audio track has no duration, since it was built with aac(0).
        assertEquals(-2, new AudioReader().open("/media/nodur.m4a"));
        // Read just before the call, so exactly one release is checked whatever earlier tests
        // counted.
        int released = Frames.released;
        // -3: the decoder can't be configured, and the extractor is released exactly once on that
        // path.
        assertEquals(-3, new AudioReader().open("/media/a.mp3"));
        assertEquals(released + 1, Frames.released);
        AudioReader empty = new AudioReader();
        // -6: the track holds no samples; the failed reader then reads null and cannot seek.
        assertEquals(-6, empty.open("/media/empty.m4a"));
        assertNull(empty.readNextFrame());
        assertEquals(-1, empty.seekTo(0));
    }

    @Test
    public void codecUtil() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The AVC data is split at the second start code, SPS into csd-0 and PPS into csd-1, and
        // the full length 16 is returned.
        assertEquals(16, CodecUtil.setupFormatCSD(avc, SPS_PPS));
        assertEquals(ByteBuffer.wrap(SPS), avc.getByteBuffer("csd-0"));
        assertEquals(ByteBuffer.wrap(PPS), avc.getByteBuffer("csd-1"));
        // AVC data has to start with a start code
        MediaFormat bad = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // Dropping the first byte breaks the leading start code, so -1 is returned and no csd-0 is
        // set.
        assertEquals(-1, CodecUtil.setupFormatCSD(bad, Arrays.copyOfRange(SPS_PPS, 1, 16)));
        assertNull(bad.getByteBuffer("csd-0"));
        // A single unit with no second start code is rejected as well.
        assertEquals(-1, CodecUtil.setupFormatCSD(bad, SPS));
        // other codecs take the data whole in csd-0
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        assertEquals(16, CodecUtil.setupFormatCSD(audio, SPS_PPS));
        assertEquals(ByteBuffer.wrap(SPS_PPS), audio.getByteBuffer("csd-0"));
        assertNull(audio.getByteBuffer("csd-1"));
        // Empty data returns 0, the length taken.
        assertEquals(0, CodecUtil.setupFormatCSD(audio, new byte[0]));

        assertEquals(18, CodecUtil.mimeToCodecCode(MediaFormat.MIMETYPE_VIDEO_HEVC));
        assertEquals(50, CodecUtil.mimeToCodecCode(MediaFormat.MIMETYPE_AUDIO_MPEG));
        // A MIME type without a code gives 0, and code 0 gives no MIME type.
        assertEquals(0, CodecUtil.mimeToCodecCode("video/vp9"));
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, CodecUtil.getMIME(17));
        assertNull(CodecUtil.getMIME(0));
        // the AAC code round-trips
        int aac = CodecUtil.mimeToCodecCode(MediaFormat.MIMETYPE_AUDIO_AAC);
        assertEquals(MediaFormat.MIMETYPE_AUDIO_AAC, CodecUtil.getMIME(aac));
    }

    @Test
    public void muxer() {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        Muxer muxer = new Muxer(out.getPath());
        // -3 marks bad input: a null format, a zero height, or AVC data without its leading start
        // code.
        assertEquals(-3, muxer.addVideo((MediaFormat) null));
        // -4 marks a MIME type the muxer does not take: HEVC video here, MPEG audio below.
        assertEquals(-4, muxer.addVideo(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 320, 240)));
        assertEquals(-3, muxer.addVideo(SPS_PPS, 0, 240));
        assertEquals(-3, muxer.addVideo(Arrays.copyOfRange(SPS_PPS, 1, 16), 320, 240));
        // Track indexes follow the order tracks are added, so video gets 0 and audio 1; adding a
        // second track of either kind returns -2.
        assertEquals(0, muxer.addVideo(SPS_PPS, 320, 240));
        assertEquals(-2, muxer.addVideo(SPS_PPS, 320, 240));
        assertEquals(-4, muxer.addAudio(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2)));
        assertEquals(-3, muxer.addAudio(null, 44100, 2));
        assertEquals(1, muxer.addAudio(aac(2_000_000)));
        assertEquals(-2, muxer.addAudio(AAC_CSD, 44100, 2));
        // Writing before start returns -1.
        assertEquals(-1, muxer.writeVideo(bytes(10), 40, 0));

        assertTrue(muxer.start());
        // start succeeds once; a second call returns false, and no track can be added any more
        // (-1).
        assertFalse(muxer.start());
        assertEquals(-1, muxer.addAudio(AAC_CSD, 44100, 2));
        // An empty audio packet returns -2.
        assertEquals(-2, muxer.writeAudio(new byte[0], 23, 0));
        // an audio packet at 0 ms is dropped, a video packet at 0 ms is written
        assertEquals(0, muxer.writeAudio(bytes(20), 0, 0));
        assertEquals(100, muxer.writeVideo(bytes(100), 0, MediaCodec.BUFFER_FLAG_KEY_FRAME));
        // Audio at 23 ms is written and returns its 20 bytes.
        assertEquals(20, muxer.writeAudio(bytes(20), 23, 0));
        muxer.stop();
        // After stop, writes return -1.
        assertEquals(-1, muxer.writeAudio(bytes(20), 46, 0));
        // The file holds the 100 video bytes plus the 20 written audio bytes, 120 in all; the
        // dropped 0 ms packet adds nothing.
        assertEquals(120, out.length());
        // an output that can't be opened takes no track
        Muxer none = new Muxer(new File(out.getParentFile(), "none/out.mp4").getPath());
        // The none directory doesn't exist, so the output can't be opened and even valid AVC data
        // returns -1.
        assertEquals(-1, none.addVideo(SPS_PPS, 320, 240));
    }
}
