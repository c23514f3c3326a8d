// Stand-in for Tencent AEKit's AEFaceTransformForWesee (not served): the face shape filter; keeps
// its settings.
package com.tencent.aekit.api.supplement.filter;

import android.graphics.PointF;

import com.tencent.aekit.openrender.AEFilter;
import com.tencent.ttpic.openapi.config.BeautyRealConfig;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AEFaceTransformForWesee extends AEFilter {
    private final Map<BeautyRealConfig.TYPE, Integer> mLevels = new EnumMap<>(BeautyRealConfig.TYPE.class);
    private int mWidth, mHeight, mAngle;
    private List<List<PointF>> mFacePoints;

    public void setFaceTransformLevel(BeautyRealConfig.TYPE type, int level) { mLevels.put(type, level); }

    public void setVideoSize(int width, int height, double faceDetectScale) {
        mWidth = width;
        mHeight = height;
    }

    public void setFaceStatus(List<List<PointF>> facePoints, List<float[]> faceAngles, float detectScale, int angle) {
        mFacePoints = facePoints;
        mAngle = angle;
    }
}
