/*
 * Wraps a native director object in Java: open builds or takes an EvaModel and passes it to
 * nativeInit, and every later method forwards the protected nativeHandle with its arguments to a
 * matching native call. Text, image, video and audio replacements and audio mix weights are
 * applied through those calls. The nested Player and Producer are made by newPlayer and
 * newProducer, set up natively against the same handle, and cached in mPlayer and mProducer until
 * reset or replaced. close releases the director handle.
 */
package com.lorvinia.pulse.eva;

import android.util.Log;

public class EvaDirector {

    private final String TAG = "EvaDirector";
    /**
     * Read, never assigned, by the Java code of this class; each forwarding method passes its
     * current value to native code.
     */
    protected long nativeHandle;
    private Player mPlayer;
    private Producer mProducer;

    public static class Player extends com.lorvinia.pulse.Player {
        public Player() {
            super();
        }

        public boolean open() {
            return nativeInit();
        }

        @Override
        public void close() {
            // nativeHandle here is the one inherited from com.lorvinia.pulse.Player, not the outer
            // director's handle.
            nativeRelease(nativeHandle);
        }

        private native boolean nativeInit();

        private native void nativeRelease(long nativePtr);
    }

    public static class Producer extends com.lorvinia.pulse.Producer {
        public Producer() {
            super();
        }

        /**
         * A null or empty destPath returns false before any native call, so init("") is false.
         */
        public boolean init(String destPath) {
            if (null == destPath || destPath.isEmpty())
                return false;
            return nativeInit(destPath);
        }

        private native boolean nativeInit(String destPath);

        private native void nativeRelease(long nativePtr);

        @Override
        public void release() {
            nativeRelease(nativeHandle);
        }
    }

    public EvaDirector() {

    }

    public boolean open(EvaModel model) {
        if (null != model)
            return nativeInit(model);

        Log.e(TAG, "empty model!");
        return false;
    }

    /**
     * Wraps the path in a fresh EvaModel. A null or empty path, or a model whose create returns
     * false, logs an error and returns false without calling nativeInit.
     */
    public boolean open(String evaPath) {
        if (null == evaPath || evaPath.isEmpty()) {
            Log.e(TAG, "empty path!");
            return false;
        }
        EvaModel model = new EvaModel();
        if (model.create(evaPath))
            return nativeInit(model);
        Log.e(TAG, "could not create Model for path: " + evaPath);
        return false;
    }

    public void close() {
        nativeRelease(nativeHandle);
    }

    /**
     * A null item throws NullPointerException on item.id; the String overload takes id and text
     * directly.
     */
    public boolean updateText(EvaModel.TextReplaceItem item) {
        return nativeUpdateText(nativeHandle, item.id, item.text);
    }

    public boolean updateText(String id, String newText) {
        return nativeUpdateText(nativeHandle, id, newText);
    }

    /**
     * Takes a VideoReplaceItem, the same item type the model lists for image slots, and reads only
     * its id and resPath.
     */
    public boolean updateImage(EvaModel.VideoReplaceItem item,
                               EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateImage(nativeHandle, item.id, item.resPath, config);
    }

    public boolean updateImage(String id, String resPath, EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateImage(nativeHandle, id, resPath, config);
    }

    public boolean updateVideo(EvaModel.VideoReplaceItem item,
                               EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateVideo(nativeHandle, item.id, item.resPath, config);
    }

    public boolean updateVideo(String id, String resPath, EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateVideo(nativeHandle, id, resPath, config);
    }

    public boolean updateAudio(EvaModel.AudioReplaceItem item, EvaReplaceConfig.Audio config) {
        return nativeUpdateAudio(nativeHandle, item.id, item.resPath, config);
    }

    public boolean updateAudio(String id, String resPath, EvaReplaceConfig.Audio config) {
        return nativeUpdateAudio(nativeHandle, id, resPath, config);
    }

    public void updateAudioMixWeight(double weight) {
        nativeUpdateAudioMixWeight(nativeHandle, weight);
    }

    /**
     * Unlike updateAudioMixWeight, also passes a videoID to native code alongside the weight.
     */
    public void updateAudioMixWeightSeparate(String videoID, double weight) {
         nativeUpdateAudioMixWeightSeparate(nativeHandle, videoID, weight);
    }

    /**
     * mProducer is cleared first, so if nativeInitProducer fails, both this call and getProducer
     * return null rather than an earlier producer.
     */
    public Producer newProducer() {
        mProducer = null;
        Producer p = new Producer();
        if (!nativeInitProducer(nativeHandle, p))
            return null;
        mProducer = p;
        return p;
    }

    public Producer getProducer() {
        return mProducer;
    }

    /**
     * Resets on the native side first, then drops the cached reference so getProducer returns
     * null.
     */
    public void resetProducer() {
        nativeResetProducer(nativeHandle);
        mProducer = null;
    }

    /**
     * Same pattern as newProducer: if nativeInitPlayer fails, the cached player stays null.
     */
    public Player newPlayer() {
        mPlayer = null;
        Player p = new Player();
        if (!nativeInitPlayer(nativeHandle, p))
            return null;
        mPlayer = p;
        return p;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public void resetPlayer() {
        nativeResetPlayer(nativeHandle);
        mPlayer = null;
    }

    private native boolean nativeInit(EvaModel model);

    private native void nativeRelease(long nativePtr);

    private native boolean nativeUpdateText(long nativePtr, String id, String newText);

    private native boolean nativeUpdateImage(
            long nativePtr, String id, String resPath,
            EvaReplaceConfig.ImageOrVideo config);

    private native boolean nativeUpdateVideo(
            long nativePtr, String id, String resPath,
            EvaReplaceConfig.ImageOrVideo config);

    private native boolean nativeUpdateAudio(
            long nativePtr, String id, String resPath,
            EvaReplaceConfig.Audio config);

    private native void nativeUpdateAudioMixWeight(long nativePtr, double weight);

    private native void nativeUpdateAudioMixWeightSeparate(long nativePtr, String tag_id , double weight);

    private native boolean nativeInitProducer(long nativePtr, Producer producer);

    private native boolean nativeInitPlayer(long nativePtr, Player player);

    private native void nativeResetPlayer(long nativePtr);

    private native void nativeResetProducer(long nativePtr);

}
