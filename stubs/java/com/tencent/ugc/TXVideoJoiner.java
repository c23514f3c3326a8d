// Stand-in for Tencent UGC's TXVideoJoiner (not served): there is no encoder, so joining writes a
// small MP4 (Mp4Writer) on a worker thread: the sum of the clips' durations at the first clip's
// size, with the input clips' bytes one after another in its mdat, reporting progress per clip
// and the result on the main thread.
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TXVideoJoiner {
    public interface TXVideoJoinerListener {
        void onJoinProgress(float progress);

        void onJoinComplete(TXVideoEditConstants.TXJoinerResult result);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile TXVideoJoinerListener mListener;
    /** The running join; cancel or a new join ends the old one, which then reports nothing. */
    private volatile Object mJob;
    private List<String> mPaths = new ArrayList<>();

    public TXVideoJoiner(Context context) {
        mContext = context;
    }

    public void setVideoJoinerListener(TXVideoJoinerListener listener) {
        mListener = listener;
    }

    /** -1001 when a clip can't be read. */
    public int setVideoPathList(List<String> paths) {
        for (String path : paths) {
            try (InputStream in = TXVideoEditer.open(mContext, path)) {
                in.read();
            } catch (Exception e) {
                return -1001;
            }
        }
        mPaths = new ArrayList<>(paths);
        return 0;
    }

    public void joinVideo(int videoCompressed, final String videoOutputPath) {
        final Object job = new Object();
        mJob = job;
        final List<String> paths = mPaths;
        new Thread(() -> {
            TXVideoEditConstants.TXJoinerResult result = new TXVideoEditConstants.TXJoinerResult();
            try (OutputStream out = new FileOutputStream(videoOutputPath)) {
                long[] first = TXVideoEditer.info(mContext, paths.get(0));
                long duration = first[0];
                for (int i = 1; i < paths.size(); i++) {
                    duration += TXVideoEditer.info(mContext, paths.get(i))[0];
                }
                Mp4Writer.writeHead(out, duration, (int) first[1], (int) first[2]);
                for (int i = 0; i < paths.size() && mJob == job; i++) {
                    try (InputStream in = TXVideoEditer.open(mContext, paths.get(i))) {
                        TXVideoEditer.copy(in, out);
                    }
                    final float progress = (i + 1f) / paths.size();
                    mMainHandler.post(() -> {
                        if (mListener != null && mJob == job) mListener.onJoinProgress(progress);
                    });
                }
            } catch (Exception e) {
                result.retCode = -1;
                result.descMsg = e.getMessage();
            }
            if (mJob == job) {
                mMainHandler.post(() -> {
                    if (mListener != null && mJob == job) mListener.onJoinComplete(result);
                });
            }
        }).start();
    }

    public void stopPlay() {
    }

    public void cancel() {
        mJob = null;
    }
}
