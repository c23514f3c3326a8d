package com.lorvinia.pulse.utils.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Add tracks, then start, then write, then stop. Adding a track after start, after stop or when
 * the output could not be opened returns -1, and a second track of the same kind returns -2.
 * Write timestamps are taken in ms and converted to microseconds.
 */
public class Muxer {
    private final  String TAG = "SDKUTIL.Muxer";

    private MediaMuxer      mMuxer              = null;
    private int             mAudIdx             = -1;
    private int             mVidIdx             = -1;
    private MediaFormat     mAudioFormat        = null;
    private MediaFormat     mVideoFormat        = null;

    private long   mLastPresentationTimeUs = 0;
    private boolean         mReady              = false;

    public Muxer(String path)  {
        try {
            // On IOException the exception is only printed and mMuxer stays null, so tracks get -1.
            mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  add audio track with the specified MediaFormat
     *
     *  @param format audio format, e.g. AAC-LC
     *  @return audio track index, < 0 on error
     */
    public int addAudio(MediaFormat format) {
        // Only AAC is accepted (-4). Other return codes: -1 already started or no muxer, -2 audio
        // track exists, -3 null format.
        if (mReady || null == mMuxer) {
            return -1;
        }

        if (mAudIdx != -1) {
            return -2;
        }

        if (null == format) {
            return -3;
        }

        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
            return -4;
        }

        mAudIdx = mMuxer.addTrack(format);
        mAudioFormat = format;
        return mAudIdx;
    }

    /**
     *  add audio track with the given AAC-LC CSD
     *
     *  @param csd CSD data
     *  @param sampleRate sample rate
     *  @param channelCount number of channels
     *  @return audio track index, < 0 on error
     */
    public int addAudio(byte[] csd, int sampleRate, int channelCount) {
        // The CSD bytes are copied into a new buffer and set as csd-0 on a newly built AAC format.
        if (mReady || null == mMuxer) {
            return -1;
        }

        if (mAudIdx != -1) {
            return -2;
        }

        if (csd == null || sampleRate <= 0 || channelCount <= 0) {
            return -3;
        }

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        ByteBuffer csd_buffer = ByteBuffer.allocate(csd.length);
        csd_buffer.put(csd);
        csd_buffer.flip();
        format.setByteBuffer("csd-0", csd_buffer);
        mAudIdx = mMuxer.addTrack(format);
        mAudioFormat = format;

        return mAudIdx;
    }

    /**
     *  add video track with the specified MediaFormat
     *
     *  @param  format video format, e.g. H.264
     *  @return video track index, < 0 on error
     */
    public int addVideo(MediaFormat format) {
        if (mReady || null == mMuxer) {
            return -1;
        }

        if (mVidIdx != -1) {
            return -2;
        }

        if (format == null) {
            return -3;
        }

        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
            return -4;
        }

        mVidIdx = mMuxer.addTrack(format);
        mVideoFormat = format;
        return mVidIdx;
    }

    /**
     *  add video track with the given AVCC CSD
     *
     *  @param csd CSD data, SPS + PPS with start code
     *  @param width width
     *  @param height height
     *  @return video track index, < 0 on error
     */
    public int addVideo(byte[] csd, int width, int height) {
        // The CSD must begin with a 00 00 00 01 start code. setupFormatCSD splits it into csd-0
        // and csd-1 at the second start code; CSD that it refuses gives -3.
        if (mReady || null == mMuxer) {
            return -1;
        }

        if (mVidIdx != -1) {
            return -2;
        }

        if (csd == null || width <= 0 || height <= 0) {
            return -3;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        if (CodecUtil.setupFormatCSD(format, csd) < 0) {
            return -3;
        }
        mVidIdx = mMuxer.addTrack(format);
        mVideoFormat = format;

        return mVidIdx;
    }

    /**
     *  开始音、视频轨道并准备写入
     *
     *  @return ok, true; error, false
     */
    public boolean start() {
        // Returns false when already started or when MediaMuxer.start throws.
        if (mReady) {
            return false;
        }

        try {
            mMuxer.start();
        } catch (Exception ee) {
            ee.printStackTrace();
            return false;
        }

        mReady = true;
        return true;
    }

    /**
     *  停止 Muxer，停止写入，传入的音视频数据将无效
     */
    public void stop() {
        // Releases the muxer and sets it to null, also when not started, so this instance cannot be
        // started again. If stop throws, the muxer is released and mReady stays true.
        if (!mReady) {
            if (null != mMuxer) {
                mMuxer.release();
                mMuxer = null;
            }
            return;
        }

        try {
            mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        } catch (Exception e) {
            e.printStackTrace();
            mMuxer.release();
            return;
        }
        mReady = false;
    }

        /**
         *  write an audio packet to the output file
         *  @param data audio packet data
         *  @param  pts 单位ms
         *  @param  flags bitwise OR of buffer flags (of type MediaExtractor#SAMPLE_FLAG_SYNC)
         *  @return 写入数据大小，失败返回负数
         */
    public int writeAudio(byte[] data, long pts, int flags) {
        // Each call copies data into a new buffer. pts 23 ms becomes 23000 us.
        if (!mReady) {
            return -1;
        }

        if (data == null || data.length == 0) {
            return -2;
        }

        ByteBuffer bbuffer = ByteBuffer.allocate(data.length);
        bbuffer.put(data);
        bbuffer.flip();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.offset = 0;
        bufferInfo.size = data.length;
        bufferInfo.flags = flags;
        bufferInfo.presentationTimeUs = pts * 1000;

        //避免出现时间戳异常的问题
        if (bufferInfo.presentationTimeUs == 0){
            Log.w(TAG,"invalid pts == 0, ignore.");
            return 0;
        }

        mMuxer.writeSampleData(mAudIdx, bbuffer, bufferInfo);

        return data.length;
    }

    /**
     *  write a video packet to the output file
     *
     *  @param data video packet data
     *  @param  pts timestamp in ms
     *  @param  flags bitwise OR of buffer flags (of type MediaExtractor#SAMPLE_FLAG_SYNC)
     *  @return 写入数据大小，失败返回负数
     */
    public int writeVideo(byte[] data, long pts, int flags) {
        // Same as writeAudio, except that packets with pts 0 are written rather than dropped.
        if (!mReady) {
            return -1;
        }

        if (data == null || data.length == 0) {
            return -2;
        }

        ByteBuffer bbuffer = ByteBuffer.allocate(data.length);
        bbuffer.put(data);
        bbuffer.flip();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.offset = 0;
        bufferInfo.size = data.length;
        bufferInfo.flags = flags;
        bufferInfo.presentationTimeUs = pts * 1000;

        mMuxer.writeSampleData(mVidIdx, bbuffer, bufferInfo);

        return data.length;
    }
}
