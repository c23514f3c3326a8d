/*
 * Builds JPEG thumbnail bytes: getThumbData downloads and decodes an image, falls back to the
 * launcher icon, scales it to a square and passes it to bmpToByteArray. Because it opens a network
 * stream, Android rejects calling it on the main thread.
 */
package com.qw.dorbedor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qw.dorbedor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Utils {
    private static final String TAG = "Utils";
    /*微信缩略图的边长*/
    private static final int THUMB_SIZE = 150;

    /**
     * 下载封面并缩放为 150x150 的缩略图；地址为空或下载失败时用应用图标。
     */
    public static byte[] getThumbData(Context context, String thumbUrl) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(thumbUrl)) {
            InputStream in = null;
            try {
                in = new URL(thumbUrl).openStream();
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtils.w(TAG, "getThumbData error, e = " + e);
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException ignore) {
                }
            }
        }
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        // The image is stretched to 150x150 without keeping its aspect ratio, so a 300x150 cover
        // is squeezed horizontally.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // createScaledBitmap can return the same object when the size already matches; the source
        // is recycled only when a new bitmap was made, otherwise recycling would free the
        // thumbnail itself.
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        return bmpToByteArray(thumbBmp, true);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 85; when needRecycle is true the bitmap is unusable after this call.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
