// Stand-in for Tencent LiteAV's BeautyProcessor (not served): the beauty processor the SDK loads
// and drives on its GL thread; exactly the methods GpuPituProcessor overrides.
package com.tencent.liteav.beauty.processor;

public interface BeautyProcessor {
    boolean init();
    void destroy();
    float[] getFacePoints();
    void onOutputSizeChanged(int width, int height);
    void updateHomeOrientation(int orientation);
    void setMirrorTexture(boolean isMirror);
    void setFaceVLevel(int level);
    void setFaceSlimLevel(int level);
    void setFaceShortLevel(int level);
    void setChinLevel(int level);
    void setEyeScaleLevel(int level);
    void setNoseSlimLevel(int level);
    void setBeautyLevel(int level);
    void setBasic3Level(int level);
    void setEyeLightenLevel(int level);
    void setToothWhitenLevel(int level);
    void setWrinkleRemoveLevel(int level);
    void setPounchRemoveLevel(int level);
    void setSmileLinesRemoveLevel(int level);
    void setForeheadLevel(int level);
    void setEyeDistanceLevel(int level);
    void setEyeAngleLevel(int level);
    void setMouthShapeLevel(int level);
    void setNoseWingLevel(int level);
    void setNosePositionLevel(int level);
    void setLipsThicknessLevel(int level);
    void changeMotionTmpl(String path);
    void setMotionMute(boolean isMusicMute);
    int processFrame(int texture);
}
