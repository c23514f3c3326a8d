/*
 * Reads compressed samples of a single audio or video track from a media file with MediaExtractor.
 * An open method picks the first track of the wanted kind, selects it, and fills the cached
 * CodecParam and the duration. readNextPacket then yields one sample at a time until the extractor
 * runs out. seekTo moves to a sync sample and holds it so the next read returns it. All reads go
 * through one preallocated array, so each Packet stays valid only until the next read, and close
 * releases the extractor so an open method can run again.
 */
package com.lorvinia.pulse.utils.av;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 *  解复用，支持单个编解码器上下文。
 */
public class AVDemuxer {
    /**
     * Codec settings of the selected track, read once from its MediaFormat; any key the format
     * lacks leaves its field at 0 or null.
     */
    public class CodecParam {
        public MediaFormat  format      = null;
        /**
         * EVA code from CodecUtil.mimeToCodecCode: 17 AVC, 18 HEVC, 49 AAC, 50 MPEG audio, and 0
         * for any other mime.
         */
        public int          codec       = 0;
        /**
         * csd-0 followed by csd-1, built by getCSD; it is an empty array when the format has
         * neither.
         */
        public byte[]       codecSpec   = null;
        /**
         * Milliseconds, from the format's microsecond duration divided by 1000.
         */
        public long         duration    = 0;

        // video
        public int width        = 0;
        public int height       = 0;
        public int rotation     = 0;
        /**
         * Taken from the operating rate when the format has one, otherwise from the frame rate.
         */
        public int framerate    = 0;

        // audio
        public int sampleRate   = 0;
        public int channels     = 0;
    }

    /**
     * One compressed sample. data wraps byteData, which is the demuxer's shared buffer, so the
     * next readNextPacket or seekTo overwrites its bytes; only the first size bytes are valid.
     */
    public class Packet {
        /**
         * Presentation time in microseconds, as the extractor reports it.
         */
        public long                 pts     = 0;
        public int                  flags   = 0;
        public int                  size    = 0;
        public ByteBuffer           data    = null;
        public byte[]               byteData = null;
    }

    private MediaExtractor              mExtractor      = null;
    private MediaFormat                 mFormat         = null;
    private int                         mTrackIndex     = -1;
    /**
     * Shared read buffer: 1 MiB after openForAudio and 2 MiB after openForVideo.
     */
    private byte[]                      mPktData        = null;
    /**
     * Set when the extractor has no more samples or a read fails; readNextPacket then returns null
     * until seekTo clears it.
     */
    private boolean                     mEos            = false;
    /**
     * Packet read ahead by seekTo; the next readNextPacket hands it out before reading the
     * extractor again.
     */
    private Packet                      cached          = null;
    /**
     * True between a successful open and close; every method that touches the extractor checks it
     * first.
     */
    private boolean                     mReady          = false;
    private long                        mDuration       = 0;
    /**
     * Filled by getCodecParam and cleared by each successful open, so it describes the last opened
     * track.
     */
    private CodecParam                  mCodecParam     = null;

    /**
     *  获取 CodecSpecificData (SPS,PPS,...)
     *
     *  @param  fmt 格式描述
     *  @return 返回CodecSpecificData, 未获取到返回空数组
     */
    private byte[] getCSD(MediaFormat fmt) {
        // Concatenates csd-0 and csd-1 into one array, csd-0 first. For example, 25 bytes of csd-0
        // and 8 of csd-1 give 33 bytes, with csd-1 copied at offset 25. Each buffer is rewound
        // after copying, so the format still holds it readable from the start.
        ByteBuffer   csd0Buffer    = null;
        ByteBuffer   csd1Buffer    = null;

        int size   = 0;
        int offset = 0;

        if (null != (csd0Buffer = fmt.getByteBuffer("csd-0"))) {
            size += csd0Buffer.remaining();
        }

        if (null != (csd1Buffer = fmt.getByteBuffer("csd-1"))) {
            size += csd1Buffer.remaining();
        }


        // With neither key present, size is 0 and an empty array is returned.
        byte[] data = new byte[size];
        if (null != csd0Buffer) {
            offset += csd0Buffer.remaining();
            csd0Buffer.get(data, 0, csd0Buffer.remaining());
            csd0Buffer.rewind();
        }

        if (null != csd1Buffer) {
            csd1Buffer.get(data, offset, csd1Buffer.remaining());
            csd1Buffer.rewind();
        }
        return data;
    }

    /**
     *  关闭输入文件
     */
    public void  close() {
        // Does nothing unless open. mCodecParam is kept until the next open.
        if (!mReady) {
            return;
        }

        mFormat = null;
        mExtractor.release();
        mExtractor = null;
        mTrackIndex = -1;
        mPktData = null;
        mEos = false;
        mReady = false;
        cached = null;
    }

    /**
     *  获取提取文件的EVA编解码参数
     *
     *  @return 编解码参数
     */
    public CodecParam getCodecParam() {
        // Computed on the first call after an open only. It reads mFormat, so a track must already
        // be selected.
        if (null != mCodecParam) {
            return mCodecParam;
        }

        mCodecParam = new CodecParam();

        if (mFormat.containsKey(MediaFormat.KEY_MIME)) {
            mCodecParam.codec = CodecUtil.mimeToCodecCode(mFormat.getString(MediaFormat.KEY_MIME));
        }

        if (mFormat.containsKey(MediaFormat.KEY_DURATION)) {
            // Microseconds to milliseconds: 5_000_000 becomes 5000.
            mCodecParam.duration = mFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
        }

        if (mFormat.containsKey(MediaFormat.KEY_WIDTH)) {
            mCodecParam.width = mFormat.getInteger(MediaFormat.KEY_WIDTH);
        }

        if (mFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
            mCodecParam.height = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }

        if (mFormat.containsKey("rotation-degrees")) {
            mCodecParam.rotation = mFormat.getInteger("rotation-degrees");
        }

        if (mFormat.containsKey(MediaFormat.KEY_OPERATING_RATE)) {
            mCodecParam.framerate = mFormat.getInteger(MediaFormat.KEY_OPERATING_RATE);
        } else if (mFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            mCodecParam.framerate = mFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        }

        if (mFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            mCodecParam.sampleRate = mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }

        if (mFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            mCodecParam.channels = mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }

        // The format object itself is kept too, so callers can configure a codec from it.
        mCodecParam.codecSpec = getCSD(mFormat);
        mCodecParam.format = mFormat;

        return mCodecParam;
    }

    /**
     *  获取流时长, 单位是毫秒
     *
     *  @return 流时长
     */
    public long getDuration() {
        // Set by the open methods from the codec param; it is 0 before the first open.
        return mDuration;
    }


    public MediaFormat getFormat(){
        // Format of the selected track; null after close.
        return mFormat;
    }

    /**
     *  打开输入音频文件，准备供音频解码器使用
     *
     *  @param  path 文件路径
     *  @return ok, true; error, false
     */
    public boolean openForAudio(String path) {
        // Returns true without reopening if already open, whatever the path. The first track whose
        // mime contains "audio/" is used. With no such track it returns false, mReady stays
        // false and the extractor is released.
        if (mReady) {
            return true;
        }

        // Read buffer sized for audio samples; openForVideo allocates twice this.
        mPktData = new byte[1024 * 1024];

        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(path);

        } catch (IOException e) {
            e.printStackTrace();
            mExtractor.release();
            return false;
        }

        // Cleared so that the track search below alone decides success.
        mFormat = null;

        int cnt = mExtractor.getTrackCount();
        for (int i = 0; i < cnt; i ++) {
            MediaFormat fmt = mExtractor.getTrackFormat(i);
            String mime = fmt.getString(MediaFormat.KEY_MIME);
            // This is a substring test, so any mime containing audio/ matches.
            if (mime != null && mime.contains("audio/")) {
                mFormat = fmt;
                mTrackIndex = i;
                break;
            }
        }

        if (null == mFormat) {
            mExtractor.release();
            return false;
        }

        // After this, the extractor returns samples of the selected track only.
        mExtractor.selectTrack(mTrackIndex);

        // Must run after mFormat and mTrackIndex are set, since it reads mFormat. A param kept
        // from an earlier open is dropped first.
        mCodecParam = null;
        getCodecParam();
        mDuration = mCodecParam.duration;

        mEos      = false;
        cached    = null;
        mReady    = true;

        return true;
    }

    /**
     *  打开输入视频文件，准备供视频解码器使用
     *
     *  @param  path 文件路径
     *  @return ok, true; error, false
     */
    public boolean openForVideo(String path) {
        // Same steps as openForAudio, but for the first track whose mime contains video/. If
        // already open, it returns true without reopening.
        if (mReady) {
            return true;
        }

        mPktData = new byte[1024 * 1024 * 2];

        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(path);

        } catch (IOException e) {
            e.printStackTrace();
            mExtractor.release();
            return false;
        }

        mFormat = null;

        int cnt = mExtractor.getTrackCount();
        for (int i = 0; i < cnt; i ++) {
            MediaFormat fmt = mExtractor.getTrackFormat(i);
            String mime = fmt.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.contains("video/")) {
                mFormat = fmt;
                mTrackIndex = i;
                break;
            }
        }

        if (null == mFormat) {
            mExtractor.release();
            return false;
        }

        mExtractor.selectTrack(mTrackIndex);

        // Dropped so that getCodecParam rebuilds it from the video track's format.
        mCodecParam = null;
        getCodecParam();
        mDuration = mCodecParam.duration;

        mEos            = false;
        cached          = null;
        mReady          = true;

        return true;
    }

    /**
     * Returns the packet cached by seekTo first, otherwise reads the current sample and advances
     * the extractor. It returns null when not open, after end of stream, or on a read error.
     */
    public Packet readNextPacket() {
        if (!mReady) { return null; }
        if (mEos)    { Log.w("SDKUTIL.AVDemuxer", "already EOS"); return null;}

        if (null != cached) {
            Packet ret = cached;
            cached = null;
            return ret;
        }

        long pts = mExtractor.getSampleTime();
        // A negative sample time means the extractor has no more samples.
        if (pts < 0) {
            mEos = true;
            Log.w("SDKUTIL.AVDemuxer", "getSampleTime() EOS");
            return null;
        }

        int flags = mExtractor.getSampleFlags();
        // Wraps the shared buffer, so every Packet returned aliases mPktData.
        ByteBuffer data = ByteBuffer.wrap(mPktData);

        int size = mExtractor.readSampleData(data, 0);
        // Advanced before the size check, so a failed sample is skipped rather than read again.
        mExtractor.advance();

        assert size >= 0;
        if (size < 0) {
            Log.e("SDKUTIL.AVDemuxer", "readSampleData() ERROR");
            mEos = true;
            return null;
        }

        Packet ret = new Packet();
        ret.data  = data;
        ret.pts   = pts;
        ret.flags = flags;
        ret.size  = size;
        ret.byteData = mPktData;

        Log.d("SDKUTIL.AVDemuxer","readNextPacket: pts : "+ret.pts+" , size : "+ret.size+" , flags : "+ret.flags);

        return ret;
    }

    /**
     *  跳转到指定时间戳
     *
     *  @param  pts 目标时间戳(us)
     *  @return 跳转后时间戳(ms), 失败返回-1
     */
    public long seekTo(long pts) {
        // Seeks to the sync sample at or before pts and reads it ahead. For example, pts 2_500_000
        // with sync samples at 2_000_000 and 3_000_000 reads the sample at 2_000_000 and returns
        // 2000.
        if (!mReady) {
            return -1;
        }

        // Clearing the end flag lets a seek resume reading after end of stream.
        mEos = false;
        cached = null;
        Log.i("SDKUTIL.AVDemuxer","seekTo: pts : "+pts);

        mExtractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        Packet pkt = readNextPacket();
        // Null when no sample could be read at the new position.
        if (null == pkt) {
            return -1;
        }

        assert pkt.pts <= pts;

        // Kept so the next readNextPacket returns this packet instead of reading further.
        cached = pkt;
        Log.d("SDKUTIL.AVDemuxer","seekTo: pts : "+pts+", cache : "+pkt.pts);

        // Packet time converted from microseconds to milliseconds.
        return pkt.pts / 1000;
    }
}
