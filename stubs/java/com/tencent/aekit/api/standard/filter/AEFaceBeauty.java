// Stand-in for Tencent AEKit's AEFaceBeauty (not served): the face beauty filter (eyes, teeth,
// wrinkles, lips); keeps its settings.
package com.tencent.aekit.api.standard.filter;

import com.tencent.aekit.openrender.AEFilter;
import com.tencent.ttpic.openapi.PTFaceAttr;
import com.tencent.ttpic.openapi.config.BeautyRealConfig;

import java.util.EnumMap;
import java.util.Map;

public class AEFaceBeauty extends AEFilter {
    private final Map<BeautyRealConfig.TYPE, Integer> mLevels = new EnumMap<>(BeautyRealConfig.TYPE.class);
    private String mLipsLut;
    private int mLipsLutAlpha;
    private int mWidth, mHeight, mAngle;
    private double mFaceDetectScale;
    private PTFaceAttr mFaceAttr;

    public void setFaceBeautyLevel(BeautyRealConfig.TYPE type, int level) { mLevels.put(type, level); }
    public void setLipsLut(String path) { mLipsLut = path; }
    public void setLipsLutAlpha(int alpha) { mLipsLutAlpha = alpha; }

    public void setVideoSize(int width, int height, double faceDetectScale) {
        mWidth = width;
        mHeight = height;
        mFaceDetectScale = faceDetectScale;
    }

    public void setFaceStatus(PTFaceAttr faceAttr, float detectScale, int angle) {
        mFaceAttr = faceAttr;
        mAngle = angle;
    }
}
