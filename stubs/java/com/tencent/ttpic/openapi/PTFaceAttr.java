// Stand-in for Tencent ttpic's PTFaceAttr (not served): the faces found on a frame, their key
// points and angles.
package com.tencent.ttpic.openapi;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PTFaceAttr {
    private final List<List<PointF>> mFacePoints = new ArrayList<>();
    private final List<float[]> mFaceAngles = new ArrayList<>();
    private final double mFaceDetectScale;

    public PTFaceAttr(double faceDetectScale) { mFaceDetectScale = faceDetectScale; }

    public List<List<PointF>> getAllFacePoints() { return mFacePoints; }
    public List<float[]> getAllFaceAngles() { return mFaceAngles; }
    public double getFaceDetectScale() { return mFaceDetectScale; }
}
