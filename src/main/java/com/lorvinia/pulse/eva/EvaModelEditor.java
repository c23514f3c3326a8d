/*
 * Edits an EvaModel through a second native object created from that model's handle. attachModel
 * must run first; the update methods then forward nativeHandle with a slot id and new resource,
 * text, weight or timing ratio, and finalize releases the native object.
 */
package com.lorvinia.pulse.eva;

public class EvaModelEditor {
    private long nativeHandle;

    private EvaModel mModel;

    /**
     * The model is stored even when null, and null returns false without calling nativeCreate.
     */
    public boolean attachModel(EvaModel model) {
        mModel = model;
        if (null == mModel)
            return false;
        return nativeCreate(mModel.getNativeHandle());
    }

    protected void finalize() throws Throwable {
        nativeRelease(nativeHandle);
        super.finalize();
    }

    public boolean updateAudio(String targetId, String newAudioPath, float mix_weight) {
        return nativeUpdateAudio(nativeHandle, targetId, newAudioPath, mix_weight);
    }

    public boolean updateImage(String id, String resPath, float mix_weight) {
         return nativeUpdateImage(nativeHandle, id, resPath, mix_weight);
    }

    public boolean updateText(String id, String newText) {
        return nativeUpdateText(nativeHandle, id, newText);
    }

    public boolean updateVideo(String id, String resPath, float timingRatio) {
        return nativeUpdateVideo(nativeHandle, id, resPath, timingRatio);
    }

    private native boolean nativeCreate(long nativePtr);

    private native void nativeRelease(long nativePtr);

    private native boolean nativeUpdateAudio(long nativePtr, String id, String resPath, float mix_weight);

    private native boolean nativeUpdateImage(long nativePtr, String id, String resPath, float mix_weight);

    private native boolean nativeUpdateText(long nativePtr, String id, String newText);

    private native boolean nativeUpdateVideo(long nativePtr, String id, String resPath, float timingRatio);
}
