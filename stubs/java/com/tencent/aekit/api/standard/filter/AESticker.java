// Stand-in for Tencent AEKit's AESticker (not served): a sticker material's filters around the
// face shape step. No renderer: it keeps the frame state it is given.
package com.tencent.aekit.api.standard.filter;

import com.tencent.aekit.api.standard.ai.AEDetector;
import com.tencent.aekit.openrender.AEFilter;
import com.tencent.aekit.plugin.core.AIAttr;
import com.tencent.ttpic.openapi.PTFaceAttr;
import com.tencent.ttpic.openapi.PTSegAttr;
import com.tencent.ttpic.openapi.model.VideoMaterial;

public class AESticker extends AEFilter {
    public enum STICKER_TYPE { GESTURE_STICKER, SEGMENT_STICKER }

    private final VideoMaterial mMaterial;
    private final AEDetector mFaceDetector;
    private final AEFilter mBeforeTrans = new AEFilter();
    private final AEFilter mAfterTrans = new AEFilter();
    private AIAttr mAIAttr;
    private PTFaceAttr mFaceAttr;
    private PTSegAttr mSegAttr;
    private int mWidth, mHeight;

    public AESticker(VideoMaterial material, AEDetector faceDetector) {
        mMaterial = material;
        mFaceDetector = faceDetector;
    }

    public boolean checkStickerType(STICKER_TYPE type) { return mMaterial.hasStickerType(type.name()); }
    public void setAIAttr(AIAttr aiAttr) { mAIAttr = aiAttr; }
    public void setFaceAttr(PTFaceAttr faceAttr) { mFaceAttr = faceAttr; }
    public void setSegAttr(PTSegAttr segAttr) { mSegAttr = segAttr; }

    public void updateVideoSize(int width, int height, double faceDetectScale) {
        mWidth = width;
        mHeight = height;
    }

    public AEFilter getBeforeTransFilter() { return mBeforeTrans; }
    public AEFilter getAfterTransFilter() { return mAfterTrans; }
}
