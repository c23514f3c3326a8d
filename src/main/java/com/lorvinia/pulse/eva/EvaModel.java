/*
 * Holds a native model loaded from an .eva file and lists its replaceable text, image, video, mask
 * and audio slots as plain item objects. create passes a path straight to nativeCreate, while
 * createFromAsset first copies an app asset into the external cache and then creates from the
 * copy. The list methods fetch arrays from native code and, for image, video and mask items,
 * attach a Bitmap thumbnail built from each item's resPath. getNativeHandle exposes the handle so
 * EvaModelEditor can build on the same model, and finalize releases it.
 */
package com.lorvinia.pulse.eva;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EvaModel {
    /**
     * One text slot as returned by listReplaceableTextAssets; the director, player and producer
     * read only id and text from it.
     */
    public static class TextReplaceItem {
        public long startTime, endTime;
        public String id;
        public String text;
        public String nm;
    }

    /**
     * Used for both image and video slots; in Java, isVideo starts false and type starts as
     * kNORMAL.
     */
    public static class VideoReplaceItem {
        public String id;
        public String resPath;
        public Bitmap thumbnail;
        public long startTime, endTime;
        public float mix_weight;
        public int width, height;
        public RectF cropRect;
        public boolean isVideo = false;
        public String nm;
        public AssetType type = AssetType.kNORMAL;
    }

    public static enum AssetType {
        kNORMAL,
        kIMAGE_ONLY,
        kVIDEO_ONLY,
        kIMAGE_VIDEO,
        kMASK,
        kTEXT,
        kAUDIO
    }
    // mask replace item
    public static class MaskReplaceItem {
        public String id;
        public String resPath;
        public Bitmap thumbnail;
        public long startTime, endTime;
        public String nm;
    }

    public static class AudioReplaceItem {
        public long startTime, endTime;
        public String id;
        public String resPath;
        public float mix_weight;
        public String nm;
    }

    final String logTag = "eva.EvaModel";

    private long nativeHandle;

    public EvaModel() {
    }

    public boolean create(String path) {
        return nativeCreate(path);
    }

    /**
     * Accepts only names ending in .eva. The asset is copied to the eva folder of the first
     * external cache directory with each '/' replaced by '_', so "tpl/a.eva" becomes "tpl_a.eva",
     * and nativeCreate then loads that copy.
     */
    public boolean createFromAsset(Context ctx, String assetName) {
        // copy the asset into external disk
        // accept .eva only
        if (!assetName.endsWith(".eva")){
            Log.e(logTag, "only .eva acceptable!");
            return false;
        }
        String filename = assetName.replace("/", "_");
        File extFileDir = ctx.getExternalCacheDirs()[0];
        File dir = new File(extFileDir, "eva");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(logTag, "can not create '" + dir.getAbsolutePath() + "'");
            return false;
        }
        File outFile = new File(dir, filename);
        String path = outFile.getPath();
        AssetManager assetManager = ctx.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetName);
            // FileOutputStream truncates an existing file of the same name, so a repeated call
            // overwrites the earlier copy.
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Log.e(logTag, "file size : " + outFile.length());
        } catch (IOException e) {
            // A copy error is logged and false is returned; nativeCreate does not run on a missing,
            // stale or half-written file.
            Log.e(logTag, "Failed to copy asset file: " + assetName, e);
            return false;
        } finally {
            // Both streams are closed on success and on failure; an error while closing is ignored
            // and does not change the result.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignore) {
            }
        }
        return nativeCreate(path);
    }

    public void debugDump() {
        nativeDebugDump(nativeHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        nativeRelease(nativeHandle);
        super.finalize();
    }

    public int getHeight() {
        return nativeGetHeight(nativeHandle);
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    public int getWidth() {
        return nativeGetWidth(nativeHandle);
    }

    public AudioReplaceItem[] listReplaceableAudioAssets() {
        return nativeListReplaceableAudioAssets(nativeHandle);
    }

    /**
     * A null array from native code is returned as null. Otherwise each item gets a thumbnail
     * decoded from its resPath, which stays null if the file cannot be decoded.
     */
    public VideoReplaceItem[] listReplaceableImageAssets() {
        VideoReplaceItem arr[] = nativeListReplaceableImageAssets(nativeHandle);
        if (null == arr)
            return null;
        for (VideoReplaceItem item : arr) {
            item.thumbnail = getThumbnailForImage(item.resPath);
        }
        return arr;
    }

    /**
     * Mask items get their thumbnails through getThumbnailForVideo, not the image decoder.
     */
    public MaskReplaceItem[] listReplaceableMaskAssets() {
        MaskReplaceItem arr[] = nativeListReplaceableMaskAssets(nativeHandle);
        if (null == arr)
            return null;
        for (MaskReplaceItem item : arr) {
            item.thumbnail = getThumbnailForVideo(item.resPath);
        }
        return arr;
    }

    public TextReplaceItem[] listReplaceableTextAssets() {
        return nativeListReplaceableTextAssets(nativeHandle);
    }

    public VideoReplaceItem[] listReplaceableVideoAssets() {
        VideoReplaceItem arr[] = nativeListReplaceableVideoAssets(nativeHandle);
        if (null == arr)
            return null;
        for (VideoReplaceItem item : arr) {
            item.thumbnail = getThumbnailForVideo(item.resPath);
        }
        return arr;
    }

    /**
     * Scales to fit inside 200 by 200 while keeping the aspect ratio, using the smaller of the two
     * ratios. For 800x400 the ratios are 0.25 and 0.5, giving 200x100. A 100x50 image is scaled up
     * by 2, also to 200x100. Returns null if the file cannot be decoded.
     */
    private Bitmap getThumbnailForImage(String imagePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opt);
        if (null == bitmap)
            return null;
        float scaleWidth = (float) 200 / bitmap.getWidth();
        float scaleHeight = (float) 200 / bitmap.getHeight();
        float minScale = Math.min(scaleWidth, scaleHeight);
        return Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * minScale),
                Math.round(bitmap.getHeight() * minScale),
                true);
    }

    /**
     * ThumbnailUtils returns null when no frame can be extracted, so the item's thumbnail may be
     * null.
     */
    private Bitmap getThumbnailForVideo(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    private native boolean nativeCreate(String path);

    private native void nativeDebugDump(long nativePtr);

    private native void nativeRelease(long nativePtr);

    private native int nativeGetHeight(long nativePtr);

    private native int nativeGetWidth(long nativePtr);

    private native AudioReplaceItem[] nativeListReplaceableAudioAssets(long nativePtr);

    private native VideoReplaceItem[] nativeListReplaceableImageAssets(long nativePtr);

    private native TextReplaceItem[] nativeListReplaceableTextAssets(long nativePtr);

    private native MaskReplaceItem[] nativeListReplaceableMaskAssets(long nativePtr);

    private native VideoReplaceItem[] nativeListReplaceableVideoAssets(long nativePtr);

}
