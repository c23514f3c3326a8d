/*
 * Writes an Eva template to an output path as a Producer subclass. init hands the destination path
 * and an EvaModel to nativeInit. The update methods then pass the inherited nativeHandle, with a
 * slot id and new text, resource path or replace config, to native code.
 */
package com.lorvinia.pulse.eva;

import com.lorvinia.pulse.Producer;

public class EvaProducer extends Producer {

    /**
     * Only a null model is rejected in Java; destPath is passed on as given, whereas
     * EvaDirector.Producer.init also refuses a null or empty path.
     */
    public boolean init(String destPath, EvaModel model) {
        if (null == model)
            return false;

        return nativeInit(destPath, model);
    }

    /**
     * Reads id and text from the item; a null item throws NullPointerException.
     */
    public boolean updateText(EvaModel.TextReplaceItem textItem) {
        return nativeUpdateText(nativeHandle, textItem.id, textItem.text);
    }

    public boolean updateText(String id, String newText) {
        return nativeUpdateText(nativeHandle, id, newText);
    }

    public boolean updateImage(EvaModel.VideoReplaceItem imgItem,
                               EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateImage(nativeHandle, imgItem.id, imgItem.resPath, config);
    }

    public boolean updateImage(String id, String imagePath, EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateImage(nativeHandle, id, imagePath, config);
    }

    public boolean updateVideo(EvaModel.VideoReplaceItem videoItem,
                               EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateVideo(nativeHandle, videoItem.id, videoItem.resPath, config);
    }

    public boolean updateVideo(String id, String videoPath, EvaReplaceConfig.ImageOrVideo config) {
        return nativeUpdateVideo(nativeHandle, id, videoPath, config);
    }

    public boolean updateAudio(EvaModel.AudioReplaceItem audioItem, EvaReplaceConfig.Audio config) {
        return nativeUpdateAudio(nativeHandle, audioItem.id, audioItem.resPath, config);
    }

    public boolean updateAudio(String id, String audioPath, EvaReplaceConfig.Audio config) {
        return nativeUpdateAudio(nativeHandle, id, audioPath, config);
    }

    private native boolean nativeInit(String destPath, EvaModel model);

    private native boolean nativeUpdateText(long nativePtr, String id, String newText);

    private native boolean nativeUpdateImage(long nativePtr, String id, String imagePath, EvaReplaceConfig.ImageOrVideo config);

    private native boolean nativeUpdateVideo(long nativePtr, String id, String videoPath, EvaReplaceConfig.ImageOrVideo config);

    private native boolean nativeUpdateAudio(long nativePtr, String id, String audioPath, EvaReplaceConfig.Audio config);

}
