/*
 * Decodes the first audio track of a file into PCM byte arrays, pulling compressed packets from an
 * AVDemuxer and feeding them to a MediaCodec decoder. open configures and starts the decoder and
 * decodes one frame at once to learn the samples per channel. That frame is held, and the first
 * readNextFrame returns it. Each later readNextFrame returns the next non-empty output buffer,
 * queueing input as needed and signalling end of stream when the demuxer runs out. seekTo
 * repositions the demuxer and flushes the decoder, and close stops and releases both.
 */
package com.lorvinia.pulse.utils.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioReader {
    /**
     * Result of one output dequeue: bufferIdx is the decoder's index or a negative INFO code, and
     * pcm and pts (in ms) are set only for a real buffer.
     */
    public class DequeOutRes {
        public long     pts         = -1;
        public byte[]   pcm         = null;
        public int      bufferIdx   = -1;
    }

    private AVDemuxer               mDemuxer            = null;
    private MediaCodec              mDecoder            = null;
    private MediaFormat             mFormat             = null;
    /**
     * Decoder output format right after configure; it supplies the initial sample rate and channel
     * count.
     */
    private MediaFormat             mConfiguredFormat   = null;
    /**
     * Output format reported by a format change; it replaces the rate and channel count.
     */
    private MediaFormat             mOutFormat          = null;
    private int                     mTrackIdx           = -1;
    private long mDuration   = 0;

    private int mSampleRate = 0;
    private int mChannels   = 0;
    /**
     * Samples per channel in one decoded frame, computed from the first frame.
     */
    private int mFrameSize  = 0;

    private MediaCodec.BufferInfo   mBufferInfo         = new MediaCodec.BufferInfo();

    /**
     * First frame decoded by open; the next readNextFrame returns it once, and seekTo drops it.
     */
    private byte[]                  mFirstFrameData     = null;

    /**
     * True once end of stream has been queued to the decoder input.
     */
    private boolean                 mReadEOS            = false;
    /**
     * True once an output buffer carried the end-of-stream flag; readNextFrame then returns null.
     */
    private boolean                 mDecoderDone        = false;
    private boolean                 mReady              = false;

    private DequeOutRes dequeOutputBuffer() {
        // Waits up to 10 ms (10_000 us) for output. A format change is stored in mOutFormat, sets
        // the sample rate and channels, and returns no PCM.
        DequeOutRes res = new DequeOutRes();
        int outputBufferIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, 10_000);
        res.bufferIdx = outputBufferIndex;


        if (outputBufferIndex >= 0) {
            ByteBuffer byteBuffer = mDecoder.getOutputBuffer(outputBufferIndex);

            res.pts = mBufferInfo.presentationTimeUs / 1000;
            Log.d("AudioReader","dequeOutputBuffer: " + " got : " + res.pts);

            res.pcm = new byte[mBufferInfo.size];
            byteBuffer.get(res.pcm);
            byteBuffer.clear();

            // The PCM has already been copied out, so the codec buffer can go back to the decoder.
            mDecoder.releaseOutputBuffer(outputBufferIndex, false);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mDecoderDone = true;
                Log.i("AudioReader","dequeOutputBuffer: BUFFER_FLAG_END_OF_STREAM");
            }
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mOutFormat = mDecoder.getOutputFormat();
            mSampleRate = mOutFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mChannels = mOutFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            Log.e("AudioReader","dequeOutputBuffer: INFO_OUTPUT_FORMAT_CHANGED");
        } else if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            Log.e("AudioReader","dequeOutputBuffer:  other : " + outputBufferIndex);
        }

        return res;
    }

    /**
     *  关闭输入文件
     */
    public void close() {
        if (!mReady) {
            return;
        }

        mDecoder.stop();
        mDecoder.release();
        mDemuxer.close();
        mReady = false;
    }

    /**
     *  获取输入文件声道数
     *
     *  @return 声道数
     */
    public int getChannels() {
        return mChannels;
    }

    /**
     *  获取输入文件时长，单位ms
     *
     *  @return 文件时长
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     *  每帧每个声道的采样数
     */
    public int getFrameSize() {
        return mFrameSize;
    }

    /**
     *  获取输入文件采样率
     *
     *  @return 采样率
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     *  打开输入文件
     *  @param  path 文件路径
     *  @return ok, 0, 失败返回负数错误码
     */
    public int open(String path) {
        // Returns 0 on success, or -1 if already open or there is no audio track, -2 when the
        // duration is not positive, -3 when the decoder cannot be created or configured, and -6
        // when no first frame decodes. Failures after the demuxer opens close it again.
        if (mReady) {
            return -1;
        }
        // Reset so that the first readNextFrame below starts from a fresh stream.
        mFirstFrameData = null;
        mReadEOS = false;
        mDecoderDone = false;

        mDemuxer = new AVDemuxer();
        if (!this.mDemuxer.openForAudio(path)) {
            return -1;
        }

        mFormat = mDemuxer.getFormat();

        mDuration = mDemuxer.getDuration();
        if (mDuration <= 0) {
            mDemuxer.close();
            return -2;
        }

        // The track format is edited in place, so the demuxer's format and its codec param see the
        // change too.
        if (mFormat.containsKey("encoder-delay") && mFormat.getInteger("encoder-delay") > 50) {
            mFormat.setInteger("encoder-delay", 0);
        }

        try {
            mDecoder = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
            mDecoder.configure(mFormat, null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mDecoder) {
                mDecoder.release();
            }
            mDemuxer.close();
            return -3;
        }

        mConfiguredFormat = mDecoder.getOutputFormat();

        // Taken from the configured output format; a later format change overwrites them.
        mSampleRate = mConfiguredFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        mChannels = mConfiguredFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);


        mDecoder.start();
        // Set before reading so that readNextFrame does not return null at once.
        mReady = true;

        // Decoding one frame now both checks that the file decodes and gives the frame size; the
        // frame is cached for the caller.
        mFirstFrameData = readNextFrame();
        if (null == mFirstFrameData) {
            mReady = false;
            mDecoder.stop();
            mDecoder.release();
            mDemuxer.close();
            return -6;
        }

        // Counts 2 bytes per sample: 4096 bytes of stereo give 4096 / 2 / 2 = 1024 samples per
        // channel.
        mFrameSize = mFirstFrameData.length / mChannels / 2;

        Log.i("AudioReader","sample rate : " + mSampleRate);
        Log.i("AudioReader","channels : " + mChannels);
        Log.i("AudioReader","frame size : " + mFrameSize);
        Log.i("AudioReader","open() success");

        return 0;
    }

    /**
     *  读取下一帧的数据，返回解码后的 S16 数据
     *
     *  @return 解码后的 PCM 数据
     */
    public byte[] readNextFrame() {
        if (!mReady) {
            return null;
        }

        byte[] pcm = null;

        // The frame decoded by open is returned first, and only once.
        if (null != mFirstFrameData) {
            Log.w("AudioReader","readNextFrame() return cached ..." );
            pcm = mFirstFrameData;
            mFirstFrameData = null;
            return pcm;
        }

        if (mDecoderDone) {
            Log.w("AudioReader","readNextFrame() END ..." );
            return null;
        }

        DequeOutRes data;
        // Tries the output once; it repeats only while input has ended and the decoder has not,
        // draining the remaining frames.
        do {
            data = dequeOutputBuffer();
            if (data.bufferIdx >= 0 && null != data.pcm && data.pcm.length > 0) {
                return data.pcm;
            }
        } while (mReadEOS && !mDecoderDone);
        // else continue

        while (!mReadEOS) {
            // Each pass feeds one packet when an input buffer frees up within 10 ms, then tries
            // the output again.
            int in_buffer_idx = mDecoder.dequeueInputBuffer(10_000);
            if (in_buffer_idx >= 0) {
                ByteBuffer byteBuffer = mDecoder.getInputBuffer(in_buffer_idx);
                AVDemuxer.Packet pkt = mDemuxer.readNextPacket();

                if (null != pkt) {
                    byteBuffer.put(pkt.data);
                    Log.d("AudioReader","readNextFrame: sent : " + pkt.pts);

                    mDecoder.queueInputBuffer(in_buffer_idx, 0, pkt.size, pkt.pts, 0);
                } else {
                    Log.i("AudioReader","readNextFrame: sent EOS ");
                    mDecoder.queueInputBuffer(in_buffer_idx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mReadEOS = true;
                }
            }

            // once input reached EOS, keep draining output until the decoder is done
            do {
                data = dequeOutputBuffer();

                if (data.bufferIdx >= 0 && null != data.pcm && data.pcm.length > 0) {
                    return data.pcm;
                }

                Log.w("AudioReader","dequeOutputBuffer():1" + " continue ...");

            } while (mReadEOS && !mDecoderDone);
        }

        assert false;

        // Reached once the decoder has finished with no further PCM, so null is returned.
        return pcm;
    }

    /**
     *  跳到指定时间戳去读取下一帧
     *  @param  pts 时间戳(ms)
     *  @return 解复用SEEK返回的时间戳
     */
    public long seekTo(long pts) {
        // Takes milliseconds, seeks the demuxer in microseconds, and returns its sync-sample time
        // in ms, or -1. The decoder is flushed and both end flags cleared even when the seek
        // fails.
        if (!mReady) {
            return -1;
        }

        // A held first frame would come from before the seek, so it is dropped.
        mFirstFrameData = null;
        long ompts = mDemuxer.seekTo(pts * 1000);
        if (ompts < 0){
            Log.e("AudioReader","omDemuxer.seekTo("+pts*1000+ ") return : " + ompts);
            Log.e("AudioReader","duration = " + mDemuxer.getDuration());
        }
        mDecoderDone = false;
        mReadEOS = false;
        // Flushing discards queued input and pending output, so no audio from before the seek is
        // returned.
        mDecoder.flush();

        return ompts;
    }
}
