/*
 * Holds the beauty, filter, motion and face or body shaping settings for recording as mutable
 * public fields. The per-feature levels are documented as 0 to 9, and the filter mix level as 0 to
 * 1. copyWithAndResetBeautyEffect gives a fresh instance that keeps only the filter, overall
 * beauty level and motion path.
 */
package com.dorbedor.pai.record.param;

import com.dorbedor.pai.util.StaticFilterUtils;

public class BeautyParams {

    // 参数
    public final int mBeautyStyle = 0;  // 美颜风格：光滑、自然、美白
    public int mBeautyLevel = 4;         // 美颜级别:0～9
    public int mFilterType = StaticFilterUtils.STATIC_FILTER_TYPE_NONE;        // 滤镜素材
    public float mFilterMixLevel = 0.5f;    // 滤镜强度：0～1
    public String mMotionTmplPath;          // 动效素材路径

    public int mWhiteLevel = 1;             // 美白级别：0～9
    public int mRuddyLevel = 0;             // 红润级别：0～9
    public int mBigEyeLevel = 0;            // 大眼级别：0～9
    public int mFaceSlimLevel = 0;          // 瘦脸级别：0～9
    public int mFaceVLevel = 0;             // V脸级别：0～9
    public int mChinSlimLevel = 0;          // 小脸级别：0～9
    public int mFaceShortLevel = 0;         // 短脸级别：0～9
    public int mNoseSlimLevel = 0;          // 瘦鼻级别：0～9
    public int mEyeLightenLevel = 0;        // 亮眼级别：0～9
    public int mToothWhitenLevel = 0;       // 白牙级别：0～9
    public int mWrinkleRemoveLevel = 0;     // 祛皱级别：0～9
    public int mPouchRemoveLevel = 0;       // 祛眼袋级别：0～9
    public int mSmileLinesRemoveLevel = 0;  // 祛法令纹级别：0～9
    public int mForeheadLevel = 0;          // 提发际线级别：0～9
    public int mEyeDistanceLevel = 0;       // 眼距级别：0～9
    public int mEyeAngleLevel = 0;          // 眼角级别：0～9
    public int mMouthShapeLevel = 0;        // 嘴型级别：0～9
    public int mNoseWingLevel = 0;          // 鼻翼级别：0～9
    public int mNosePositionLevel = 0;      // 鼻子位置：0～9
    public int mLipsThicknessLevel = 0;     // 嘴唇厚度：0～9
    public int mFaceBeautyLevel = 0;        // 脸型：0～9
    public int mLongLegLevel = 0;           // 大长腿：0～9
    public int mThinWaistLevel = 0;         // 细腰：0~9
    public int mThinBodyLevel = 0;          // 瘦身：0~9
    public int mThinShoulderLevel = 0;      // 瘦肩：0~9

    /**
     * Builds a new instance, so every field not copied here falls back to its field default. For
     * example, mWhiteLevel becomes 1, mFilterMixLevel becomes 0.5 and all shaping levels become 0.
     * The copy keeps mFilterType, mBeautyLevel and mMotionTmplPath from this instance.
     */
    public BeautyParams copyWithAndResetBeautyEffect() {
        BeautyParams newParams = new BeautyParams();
        newParams.mFilterType = mFilterType;                // 滤镜
        newParams.mBeautyLevel = mBeautyLevel;              // 美颜
        newParams.mMotionTmplPath = mMotionTmplPath;        // 动效
        return newParams;
    }
}
