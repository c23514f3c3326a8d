/*
 * Decodes images into Bitmaps from bare file paths, content or file URIs, or app resources, using
 * the application context from UGCKit. decodeFileToBitmap chooses its route by whether the string
 * parses with a URI scheme. decodeFileToBitmapInThread runs it over a list on a new thread and
 * posts the bitmaps that decoded to the main looper. Stream and resource decoding need UGCKit.init
 * to have run, because they go through getAppContext.
 */
package com.dorbedor.pai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片解码
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public interface IBitmapListener {
        /**
         * 主线程回调，只含解码成功的图片
         */
        void onBitmapList(List<Bitmap> bitmaps);
    }

    /**
     * 文件路径或 content:// file:// uri，解码失败返回 null
     */
    public static Bitmap decodeFileToBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return BitmapFactory.decodeFile(path);
        }
        InputStream in = null;
        try {
            in = UGCKit.getAppContext().getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            TLog.e(TAG, "decodeFileToBitmap " + path + ":" + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * 在工作线程依次解码，解码失败的跳过，结果在主线程回调
     */
    public static void decodeFileToBitmapInThread(final List<String> paths, final IBitmapListener listener) {
        // Created on the calling thread but bound to the main looper, so any thread can call this
        // method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> bitmaps = new ArrayList<>();
                // Results keep the order of paths with failures dropped, so their indices need not
                // match the input list.
                for (String path : paths) {
                    Bitmap bitmap = decodeFileToBitmap(path);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    } else {
                        TLog.e(TAG, "decodeFileToBitmapInThread 解码失败:" + path);
                    }
                }
                // The callback always fires, with an empty list when every decode failed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapList(bitmaps);
                    }
                });
            }
        }).start();
    }

    public static Bitmap decodeResourceToBitmap(int resId) {
        return BitmapFactory.decodeResource(UGCKit.getAppContext().getResources(), resId);
    }
}
