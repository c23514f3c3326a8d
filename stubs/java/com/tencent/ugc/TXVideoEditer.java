// Stand-in for Tencent UGC's TXVideoEditer (not served): there is no decoder or renderer, so the
// preview is a clock over the play range that reports progress and the end on the main thread,
// and effects, filter, BGM mix, subtitles and watermark only keep their settings. Export writes a
// small MP4 (Mp4Writer) on a worker thread: the cut range's length at the source video's size,
// with the source video's bytes in its mdat, or the pictures' length at the first picture's size,
// with the pictures as JPEG frames; it reports progress and the result on the main thread.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TXVideoEditer {
    public interface TXVideoPreviewListener {
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    private static final long TICK_MS = 500;
    private static final long PICTURE_MS = 3000;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TXVideoEditConstants.TXPreviewParam mPreviewParam;
    private String mVideoPath;
    private List<Bitmap> mPictures;
    private String mBGMPath;
    private long mBGMStartTime, mBGMEndTime, mCutFrom, mCutTo;
    private boolean mBGMLoop;
    private float mBGMVolume = 1, mVideoVolume = 1;
    private final List<long[]> mEffects = new ArrayList<>();
    private Bitmap mFilter, mWaterMark;
    private TXVideoEditConstants.TXRect mWaterMarkRect;
    private List<TXVideoEditConstants.TXSubtitle> mSubtitles;
    private TXVideoPreviewListener mPreviewListener;
    private volatile TXVideoGenerateListener mGenerateListener;
    /** The running export; cancel or a new export ends the old one, which then reports nothing. */
    private volatile Object mJob;
    private long mPlayPos, mPlayTo;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mPlayPos = Math.min(mPlayPos + TICK_MS, mPlayTo);
            TXVideoPreviewListener listener = mPreviewListener;
            if (listener != null) listener.onPreviewProgress((int) mPlayPos);
            if (mPlayPos < mPlayTo) {
                mMainHandler.postDelayed(this, TICK_MS);
            } else if (listener != null) {
                listener.onPreviewFinished();
            }
        }
    };

    public TXVideoEditer(Context context) {
        mContext = context;
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) { mPreviewParam = param; }
    public void setVideoPath(String videoPath) { mVideoPath = videoPath; mPictures = null; }
    public void setBGMStartTime(long startTime, long endTime) { mBGMStartTime = startTime; mBGMEndTime = endTime; }
    public void setBGMLoop(boolean looping) { mBGMLoop = looping; }
    public void setBGMVolume(float volume) { mBGMVolume = volume; }
    public void setVideoVolume(float volume) { mVideoVolume = volume; }
    public void startEffect(int type, long startTime) { mEffects.add(new long[]{type, startTime, Long.MAX_VALUE}); }
    public void deleteAllEffect() { mEffects.clear(); }
    public void setFilter(Bitmap filter) { mFilter = filter; }
    public void setSubtitleList(List<TXVideoEditConstants.TXSubtitle> subtitles) { mSubtitles = subtitles; }
    public void setCutFromTime(long startTime, long endTime) { mCutFrom = startTime; mCutTo = endTime; }
    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) { mPreviewListener = listener; }
    public void setVideoGenerateListener(TXVideoGenerateListener listener) { mGenerateListener = listener; }
    public void setWaterMark(Bitmap waterMark, TXVideoEditConstants.TXRect rect) { mWaterMark = waterMark; mWaterMarkRect = rect; }

    public void stopEffect(int type, long endTime) {
        for (long[] effect : mEffects) {
            if (effect[0] == type && effect[2] == Long.MAX_VALUE) effect[2] = endTime;
        }
    }

    /** 0, or -1 when the music file can't be read; null clears the music. */
    public int setBGM(String path) {
        if (path != null) {
            try (InputStream in = open(mContext, path)) {
                in.read();
            } catch (Exception e) {
                return -1;
            }
        }
        mBGMPath = path;
        return 0;
    }

    /** 0, or -1 when a picture is missing or recycled. */
    public int setPictureList(List<Bitmap> bitmaps, int fps) {
        if (bitmaps == null || bitmaps.isEmpty()) return -1;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null || bitmap.isRecycled()) return -1;
        }
        mPictures = new ArrayList<>(bitmaps);
        mVideoPath = null;
        return 0;
    }

    /** The picture show's duration in ms: each picture is shown for the same time. */
    public long setPictureTransition(int type) {
        return mPictures == null ? 0 : mPictures.size() * PICTURE_MS;
    }

    public void startPlayFromTime(long startTime, long endTime) {
        mMainHandler.removeCallbacks(mTick);
        mPlayPos = startTime;
        mPlayTo = endTime;
        mMainHandler.postDelayed(mTick, TICK_MS);
    }

    public void pausePlay() { mMainHandler.removeCallbacks(mTick); }
    public void stopPlay() { mMainHandler.removeCallbacks(mTick); }

    public void resumePlay() {
        mMainHandler.removeCallbacks(mTick);
        mMainHandler.postDelayed(mTick, TICK_MS);
    }

    public void generateVideo(int videoCompressed, final String videoOutputPath) {
        final Object job = new Object();
        mJob = job;
        final String videoPath = mVideoPath;
        final List<Bitmap> pictures = mPictures;
        final long cutLength = mCutTo - mCutFrom;
        new Thread(() -> {
            TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
            try (OutputStream out = new FileOutputStream(videoOutputPath)) {
                if (pictures != null) {
                    Mp4Writer.writeHead(out, pictures.size() * PICTURE_MS, pictures.get(0).getWidth(), pictures.get(0).getHeight());
                    for (int i = 0; i < pictures.size() && mJob == job; i++) {
                        pictures.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
                        postProgress(job, (i + 1f) / pictures.size());
                    }
                } else {
                    long[] source = info(mContext, videoPath);
                    Mp4Writer.writeHead(out, cutLength, (int) source[1], (int) source[2]);
                    try (InputStream in = open(mContext, videoPath)) {
                        copy(in, out);
                    }
                    postProgress(job, 1f);
                }
            } catch (Exception e) {
                result.retCode = -1;
                result.descMsg = e.getMessage();
            }
            if (mJob == job) {
                mMainHandler.post(() -> {
                    if (mGenerateListener != null && mJob == job) mGenerateListener.onGenerateComplete(result);
                });
            }
        }).start();
    }

    private void postProgress(final Object job, final float progress) {
        mMainHandler.post(() -> {
            if (mGenerateListener != null && mJob == job) mGenerateListener.onGenerateProgress(progress);
        });
    }

    public void cancel() { mJob = null; }

    public void release() {
        stopPlay();
        mPictures = null;
        mPreviewListener = null;
        mGenerateListener = null;
    }

    /** A file path, or a content:// or file:// uri. */
    static InputStream open(Context context, String path) throws IOException {
        if (path == null) throw new IOException("no source");
        Uri uri = Uri.parse(path);
        if (uri.getScheme() != null) return context.getContentResolver().openInputStream(uri);
        return new FileInputStream(new File(path));
    }

    /** Duration (ms), width and height as the media metadata reader gives them, 0 where it gives none. */
    static long[] info(Context context, String path) throws IOException {
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
        long[] info = new long[keys.length];
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, Uri.parse(path));
            for (int i = 0; i < keys.length; i++) {
                String value = retriever.extractMetadata(keys[i]);
                info[i] = value == null ? 0 : Long.parseLong(value);
            }
        }
        return info;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
