// Stand-in for Tencent LiteAV's TXBeautyManager (not served): the GPU beauty renderer is not
// available, so this keeps the settings it is given and draws nothing.
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class TXBeautyManager {
    private final Map<String, Integer> mLevels = new HashMap<>();
    private Bitmap mFilter;
    private String mMotionTmpl;
    private String mGreenScreenFile;
    private boolean mMotionMute;

    public void setBeautyStyle(int style) { mLevels.put("style", style); }
    public void setBeautyLevel(int level) { mLevels.put("beauty", level); }
    public void setWhitenessLevel(int level) { mLevels.put("whiteness", level); }
    public void setRuddyLevel(int level) { mLevels.put("ruddy", level); }
    public void setEyeScaleLevel(int level) { mLevels.put("eyeScale", level); }
    public void setFaceSlimLevel(int level) { mLevels.put("faceSlim", level); }
    public void setFaceVLevel(int level) { mLevels.put("faceV", level); }
    public void setChinLevel(int level) { mLevels.put("chin", level); }
    public void setFaceShortLevel(int level) { mLevels.put("faceShort", level); }
    public void setNoseSlimLevel(int level) { mLevels.put("noseSlim", level); }
    public void setEyeLightenLevel(int level) { mLevels.put("eyeLighten", level); }
    public void setToothWhitenLevel(int level) { mLevels.put("toothWhiten", level); }
    public void setWrinkleRemoveLevel(int level) { mLevels.put("wrinkleRemove", level); }
    public void setPounchRemoveLevel(int level) { mLevels.put("pounchRemove", level); }
    public void setSmileLinesRemoveLevel(int level) { mLevels.put("smileLinesRemove", level); }
    public void setForeheadLevel(int level) { mLevels.put("forehead", level); }
    public void setEyeDistanceLevel(int level) { mLevels.put("eyeDistance", level); }
    public void setEyeAngleLevel(int level) { mLevels.put("eyeAngle", level); }
    public void setMouthShapeLevel(int level) { mLevels.put("mouthShape", level); }
    public void setNoseWingLevel(int level) { mLevels.put("noseWing", level); }
    public void setNosePositionLevel(int level) { mLevels.put("nosePosition", level); }
    public void setLipsThicknessLevel(int level) { mLevels.put("lipsThickness", level); }
    public void setFaceBeautyLevel(int level) { mLevels.put("faceBeauty", level); }

    public void setFilter(Bitmap lookupImage) { mFilter = lookupImage; }
    public void setMotionTmpl(String tmplPath) { mMotionTmpl = tmplPath; }
    public void setMotionMute(boolean motionMute) { mMotionMute = motionMute; }
    public void setGreenScreenFile(String path) { mGreenScreenFile = path; }
}
