/*
 * Copies a video file into the shared DCIM collection and registers it with MediaStore, off the
 * main thread. saveVideoToDCIM starts a new thread that runs insertVideo, then posts the boolean
 * result to the main looper for the optional toast and the listener. On Android Q and above
 * insertVideo writes through a pending MediaStore entry. On older versions it copies into the
 * public DCIM directory and inserts a row that points at that file. The singleton keeps only the
 * application context.
 */
package com.dorbedor.pai.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dorbedor.pai.interfaces.OnSaveDCIMListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存视频到系统相册(DCIM)并登记到媒体库，封面由媒体库生成
 */
public class AlbumSaver {
    private static final String TAG = "AlbumSaver";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AlbumSaver sInstance;
    private final Context mContext;
    /**
     * Bound to the main looper so results from the worker thread reach the toast and listener on
     * the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AlbumSaver(Context context) {
        mContext = context;
    }

    public static synchronized AlbumSaver getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored instead of the caller's, so the static instance
            // does not hold an activity.
            sInstance = new AlbumSaver(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 在工作线程保存，主线程回调结果
     */
    public void saveVideoToDCIM(final String videoPath, final long duration, String coverPath,
                                final boolean showSuccessToast, final OnSaveDCIMListener listener) {
        TLog.i(TAG, "saveVideoToDCIM:" + videoPath + " coverPath:" + coverPath);
        // Each call gets its own thread, so concurrent saves run in parallel with no ordering
        // between their callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isSuccess = insertVideo(videoPath, duration);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess && showSuccessToast) {
                            Toast.makeText(mContext, "已保存到相册", Toast.LENGTH_SHORT).show();
                        }
                        if (listener != null) {
                            listener.onSaveFinish(isSuccess);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean insertVideo(String videoPath, long duration) {
        File video = videoPath == null ? null : new File(videoPath);
        // A null path, or a path that is not a regular file, fails before any MediaStore row is
        // created.
        if (video == null || !video.isFile()) {
            TLog.e(TAG, "insertVideo 视频文件不存在:" + videoPath);
            return false;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                // IS_PENDING 1 hides the entry from other apps while bytes are still being
                // written; setting it to 0 after the copy publishes it.
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                copy(video, resolver.openOutputStream(uri));
                // values is cleared so the update changes only IS_PENDING and does not rewrite the
                // other columns.
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } else {
                // The target keeps the source file name, so FileOutputStream overwrites an
                // existing DCIM file with that name.
                File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), video.getName());
                copy(video, new FileOutputStream(target));
                // On these versions DATA points the new row at the copied file.
                values.put(MediaStore.Video.Media.DATA, target.getAbsolutePath());
                if (resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) == null) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "insertVideo:" + e);
            return false;
        }
    }

    /**
     * 复制后关闭两个流
     */
    private static void copy(File video, OutputStream out) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(video);
            // Reads in 8 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed here even when the copy threw, so callers never close the
            // stream they passed in.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignore) {
            }
        }
    }
}
