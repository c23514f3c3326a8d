/*
 * Plays an Eva template as a com.lorvinia.pulse.Player subclass. open takes a path or a ready
 * EvaModel and hands the model to nativeInit. The update methods pass the inherited nativeHandle,
 * with a slot id and new text, resource path or replace config, to native code. The methods mirror
 * those of EvaDirector but act on this player's own handle.
 */
package com.lorvinia.pulse.eva;

import android.util.Log;

public class EvaPlayer extends com.lorvinia.pulse.Player {
    private final String TAG = "EvaPlayer";

    public EvaPlayer() {
        super();
    }

    /**
     * A null or empty path, or a model whose create returns false, logs an error and returns
     * false; nativeInit is then not called.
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

    public boolean open(EvaModel model) {
        if (null != model)
            return nativeInit(model);

        Log.e(TAG, "empty model!");
        return false;
    }

    public boolean updateText(EvaModel.TextReplaceItem textItem) {
        return nativeUpdateText(nativeHandle, textItem.id, textItem.text);
    }

    public boolean updateText(String id, String newText) {
        return nativeUpdateText(nativeHandle, id, newText);
    }

    /**
     * Image slots use VideoReplaceItem too. Only id and resPath are read, and a null item throws
     * NullPointerException.
     */
    public boolean updateImage(EvaModel.VideoReplaceItem imgItem,
                               EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateImage(nativeHandle, imgItem.id, imgItem.resPath, config);
    }

    public boolean updateImage(String id, String resPath, EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateImage(nativeHandle, id, resPath, config);
    }

    public boolean updateVideo(EvaModel.VideoReplaceItem videoItem,
                               EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateVideo(nativeHandle, videoItem.id, videoItem.resPath, config);
    }

    public boolean updateVideo(String id, String resPath, EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateVideo(nativeHandle, id, resPath, config);
    }

    public boolean updateAudio(EvaModel.AudioReplaceItem audioItem, EvaReplaceConfig.Audio config) {
        return nativeUpdateAudio(nativeHandle, audioItem.id, audioItem.resPath, config);
    }

    public boolean updateAudio(String id, String resPath, EvaReplaceConfig.Audio config) {
        return nativeUpdateAudio(nativeHandle, id, resPath, config);
    }

    private native boolean nativeInit(EvaModel model);

    private native boolean nativeUpdateText(long nativePtr, String id, String newText);

    private native boolean nativeUpdateImage(long nativePtr, String id, String resPath, EvaReplaceConfig.ImageOrVideo config);

    private native boolean nativeUpdateVideo(long nativePtr, String id, String videoPath, EvaReplaceConfig.ImageOrVideo config);

    private native boolean nativeUpdateAudio(long nativePtr, String id, String audioPath, EvaReplaceConfig.Audio config);

}
