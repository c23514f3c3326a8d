/*
 * Keeps a BeautyParams object in step with a TXBeautyManager: each setter writes the new value
 * into mBeautyParams and pushes it to the manager, so the stored params mirror what has been
 * applied. initBeautyParams pushes the whole stored params object in one pass through
 * updateBeautyParam, while resetBeauty pushes fresh defaults without storing them.
 * dispatchBeautyEffects clamps a level and routes a numeric effect code to one per-feature setter.
 * The manager may be null; the public methods then change nothing, but the private per-feature
 * setters still record the value in mBeautyParams.
 */
package com.dorbedor.pai.record;

import android.content.Context;

import com.dorbedor.pai.record.param.BeautyParams;
import com.dorbedor.pai.util.StaticFilterUtils;
import com.dorbedor.pai.util.TLog;
import com.tencent.liteav.beauty.TXBeautyManager;

/**
 * 美颜实现类
 */
public class BeautyImpl {


    private static final String TAG = "BeautyImpl";

    private final Context mContext;

    /**
     * 当前美颜参数
     */
    private BeautyParams mBeautyParams;

    /**
     * May be null; every call on it below is guarded by a null check.
     */
    private final TXBeautyManager mBeautyManager;


    /**
     * 仅仅接管美颜相关设置
     */
    public BeautyImpl(Context context, BeautyParams beautyParams, TXBeautyManager txBeautyManager) {
        mContext = context;
        mBeautyParams = beautyParams;
        mBeautyManager = txBeautyManager;
    }

    /**
     * 初始化美颜
     */
    public void initBeautyParams() {
        // Passes false, so the stored filter type and motion template path are applied along with
        // all face and skin levels.
        updateBeautyParam(mBeautyParams, false);
    }

    public void resetBeauty() {
        // The default BeautyParams is only applied, never assigned to mBeautyParams, so a later
        // initBeautyParams call reapplies the previously stored values.
        updateBeautyParam(new BeautyParams(), false);
    }

    /**
     * @param beautyParams            美颜参数
     * @param skipFilterAndMotionTmpl 是否不设置滤镜和动效素材
     */
    private void updateBeautyParam(BeautyParams beautyParams, boolean skipFilterAndMotionTmpl) {
        // When skipFilterAndMotionTmpl is true, the filter and motion template already applied stay
        // in place and only the face and skin levels are rewritten.
        TLog.i(TAG, "updateBeautyParam:" + skipFilterAndMotionTmpl);
        // Start time for the duration logged at the end of the method.
        long start = System.currentTimeMillis();
        // With no manager, nothing is applied and only the timing log is written.
        if (null != mBeautyManager) {

            // 关闭绿幕
            mBeautyManager.setGreenScreenFile(null);
            //美颜风格
            mBeautyManager.setBeautyStyle(0);//初始化传0
            //美颜级别
            mBeautyManager.setBeautyLevel(beautyParams.mBeautyLevel);
            //美白级别
            mBeautyManager.setWhitenessLevel(beautyParams.mWhiteLevel);
            //红润级别
            mBeautyManager.setRuddyLevel(beautyParams.mRuddyLevel);
            //大眼级别  0 - 9，0 表示关闭
            mBeautyManager.setEyeScaleLevel(beautyParams.mBigEyeLevel);
            //瘦脸级别 0 - 9，0 表示关闭
            mBeautyManager.setFaceSlimLevel(beautyParams.mFaceSlimLevel);
            //v脸级别 0 - 9，0 表示关闭
            mBeautyManager.setFaceVLevel(beautyParams.mFaceVLevel);
            //下巴级别 0 - 9，0 表示关闭
            mBeautyManager.setChinLevel(beautyParams.mChinSlimLevel);
            //短脸级别 0 - 9，0 表示关闭
            mBeautyManager.setFaceShortLevel(beautyParams.mFaceShortLevel);
            //瘦鼻级别 0 - 9，0 表示关闭
            mBeautyManager.setNoseSlimLevel(beautyParams.mNoseSlimLevel);
            //亮眼级别 0 - 9，0 表示关闭
            mBeautyManager.setEyeLightenLevel(beautyParams.mEyeLightenLevel);
            //牙齿美白级别 0 - 9，0 表示关闭
            mBeautyManager.setToothWhitenLevel(beautyParams.mToothWhitenLevel);
            //祛皱级别 0 - 9，0 表示关闭
            mBeautyManager.setWrinkleRemoveLevel(beautyParams.mWrinkleRemoveLevel);
            //祛眼袋级别 0 - 9，0 表示关闭
            mBeautyManager.setPounchRemoveLevel(beautyParams.mPouchRemoveLevel);
            //法令纹弱化级别 0 - 9，0 表示关闭
            mBeautyManager.setSmileLinesRemoveLevel(beautyParams.mSmileLinesRemoveLevel);
            //发际线调整级别 0 - 9，0 表示关闭
            mBeautyManager.setForeheadLevel(beautyParams.mForeheadLevel);
            //眼间距调整级别 0 - 9，0 表示关闭
            mBeautyManager.setEyeDistanceLevel(beautyParams.mEyeDistanceLevel);
            //眼角调整级别 0 - 9，0 表示关闭
            mBeautyManager.setEyeAngleLevel(beautyParams.mEyeAngleLevel);
            //嘴型调整级别 0 - 9，0 表示关闭
            mBeautyManager.setMouthShapeLevel(beautyParams.mMouthShapeLevel);
            //鼻翼调整级别 0 - 9，0 表示关闭
            mBeautyManager.setNoseWingLevel(beautyParams.mNoseWingLevel);
            //鼻子位置调整级别 0 - 9，0 表示关闭
            mBeautyManager.setNosePositionLevel(beautyParams.mNosePositionLevel);
            //嘴唇厚度级别 0 - 9，0 表示关闭
            mBeautyManager.setLipsThicknessLevel(beautyParams.mLipsThicknessLevel);
            //脸型级别 0 - 9，0 表示关闭
            mBeautyManager.setFaceBeautyLevel(beautyParams.mFaceBeautyLevel);

            //滤镜和动效
            if (!skipFilterAndMotionTmpl) {
                // The filter image is looked up from the stored filter type through
                // StaticFilterUtils, so the type alone is enough to restore the filter later.
                mBeautyManager.setFilter(StaticFilterUtils.getStaticFilterBitmapForType(beautyParams.mFilterType));
                mBeautyManager.setMotionTmpl(beautyParams.mMotionTmplPath);
            }
        }
        TLog.i(TAG, "updateBeautyParam 耗时:" + (System.currentTimeMillis() - start) + "ms");
    }


    /**
     * Stores the type before applying it, so a later full update with filters enabled applies the
     * same filter; the type is passed on without any range check.
     */
    public void setStaticFilter(int type) {
        if (null != mBeautyManager) {
            mBeautyParams.mFilterType = type;
            mBeautyManager.setFilter(StaticFilterUtils.getStaticFilterBitmapForType(type));
        }

    }

    /**
     * @param level 美颜级别
     */
    public void setBeautyLevel(int level) {
        if (null != mBeautyManager) {
            // Out-of-range levels fall back to 4 rather than being clipped, e.g. 12 becomes 4 and
            // -1 becomes 4; dispatchBeautyEffects instead falls back to 0.
            if (0 > level || level > 9) {//防越界
                level = 4;
            }
            mBeautyParams.mBeautyLevel = level;
            //美颜风格
            mBeautyManager.setBeautyStyle(0);
            mBeautyManager.setBeautyLevel(level);
        }
    }

    /**
     * @param motionTmplPath 动效素材路径
     */
    public void setRecordStagePath(String motionTmplPath) {
        // Storing the path lets initBeautyParams reapply the same motion template; the value, null
        // included, reaches the manager unchanged.
        if (null != mBeautyManager) {
            mBeautyParams.mMotionTmplPath = motionTmplPath;
            mBeautyManager.setMotionTmpl(motionTmplPath);
        }
    }

    /**
     * Nothing happens without a manager, so the level is not stored in that case.
     */
    public void clearBeautyEffect(int level) {
        if (null != mBeautyManager) {
            // The level is written before copying so the copy made from mBeautyParams carries this
            // value.
            mBeautyParams.mBeautyLevel = level;
            final BeautyParams beautyParams = mBeautyParams.copyWithAndResetBeautyEffect();
            // Later per-feature setters write into mBeautyParams, so it has to be the same object
            // that was just applied or the stored values would drift from what the manager shows.
            mBeautyParams = beautyParams;//必须更新！
            // Passes true, so the filter and motion template already on the manager stay in place
            // and only the face and skin levels are rewritten.
            updateBeautyParam(beautyParams, true);
        }
    }

    /**
     * @param effectType 美颜效果类型
     * @param level      取值范围 0 - 9， 0 表示关闭
     */
    public void dispatchBeautyEffects(int effectType, int level) {
        TLog.i(TAG,"dispatchBeautyEffects type:"+effectType+" level:"+level);
        // Any level outside 0 to 9 becomes 0, which switches the feature off, e.g. 10 becomes 0
        // rather than being capped at 9.
        if (level < 0 || level > 9) level = 0;
        // Codes 20104 to 20124 each map to one feature setter; any other code hits the default
        // branch and neither stores nor applies anything.
        switch (effectType) {
            case 20104: // 美白
                setWhitenessLevel(level);
                break;
            case 20105: // 红润
                setRuddyLevel(level);
                break;
            case 20106: // 大眼
                setEyeScaleLevel(level);
                break;
            case 20107: // 瘦脸
                setFaceSlimLevel(level);
                break;
            case 20108: // v脸
                setFaceVLevel(level);
                break;
            case 20109: // 下巴
                setChinLevel(level);
                break;
            case 20110: // 短脸
                setFaceShortLevel(level);
                break;
            case 20111: // 瘦鼻
                setNoseSlimLevel(level);
                break;
            case 20112: // 亮眼
                setEyeLightenLevel(level);
                break;
            case 20113: // 白牙
                setToothWhitenLevel(level);
                break;
            case 20114: // 祛皱
                setWrinkleRemoveLevel(level);
                break;
            case 20115: // 祛眼袋
                setPouchRemoveLevel(level);
                break;
            case 20116: // 法令纹
                setSmileLinesRemoveLevel(level);
                break;
            case 20117: // 发际线
                setForeheadLevel(level);
                break;
            case 20118: // 眼间距
                setEyeDistanceLevel(level);
                break;
            case 20119: // 眼角
                setEyeAngleLevel(level);
                break;
            case 20120: // 嘴型
                setMouthShapeLevel(level);
                break;
            case 20121: // 鼻翼
                setNoseWingLevel(level);
                break;
            case 20122: // 鼻子位置
                setNosePositionLevel(level);
                break;
            case 20123: // 嘴唇厚度
                setLipsThicknessLevel(level);
                break;
            case 20124: // 脸型
                setFaceBeautyLevel(level);
                break;
            default:
                break;
        }
    }

    /**
     * Each private per-feature setter stores the level before the null check, so the value is kept
     * for a later full update even when no manager exists.
     */
    private void setWhitenessLevel(int whiteLevel) {
        mBeautyParams.mWhiteLevel = whiteLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setWhitenessLevel(whiteLevel);
        }
    }

    private void setRuddyLevel(int ruddyLevel) {
        mBeautyParams.mRuddyLevel = ruddyLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setRuddyLevel(ruddyLevel);
        }
    }

    private void setEyeScaleLevel(int bigEyeLevel) {
        mBeautyParams.mBigEyeLevel = bigEyeLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setEyeScaleLevel(bigEyeLevel);
        }
    }

    private void setFaceSlimLevel(int faceSlimLevel) {
        mBeautyParams.mFaceSlimLevel = faceSlimLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setFaceSlimLevel(faceSlimLevel);
        }
    }

    private void setFaceVLevel(int faceVLevel) {
        mBeautyParams.mFaceVLevel = faceVLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setFaceVLevel(faceVLevel);
        }
    }

    private void setChinLevel(int chinSlimLevel) {
        mBeautyParams.mChinSlimLevel = chinSlimLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setChinLevel(chinSlimLevel);
        }
    }

    private void setFaceShortLevel(int faceShortLevel) {
        mBeautyParams.mFaceShortLevel = faceShortLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setFaceShortLevel(faceShortLevel);
        }
    }

    private void setNoseSlimLevel(int noseSlimLevel) {
        mBeautyParams.mNoseSlimLevel = noseSlimLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setNoseSlimLevel(noseSlimLevel);
        }
    }

    private void setEyeLightenLevel(int eyeLightenLevel) {
        mBeautyParams.mEyeLightenLevel = eyeLightenLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setEyeLightenLevel(eyeLightenLevel);
        }
    }

    private void setToothWhitenLevel(int toothWhitenLevel) {
        mBeautyParams.mToothWhitenLevel = toothWhitenLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setToothWhitenLevel(toothWhitenLevel);
        }
    }

    private void setWrinkleRemoveLevel(int wrinkleRemoveLevel) {
        mBeautyParams.mWrinkleRemoveLevel = wrinkleRemoveLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setWrinkleRemoveLevel(wrinkleRemoveLevel);
        }
    }

    /**
     * The manager method name differs in spelling from this setter, but both handle the same
     * pouch-removal level.
     */
    private void setPouchRemoveLevel(int pouchRemoveLevel) {
        mBeautyParams.mPouchRemoveLevel = pouchRemoveLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setPounchRemoveLevel(pouchRemoveLevel);
        }
    }

    private void setSmileLinesRemoveLevel(int smileLinesRemoveLevel) {
        mBeautyParams.mSmileLinesRemoveLevel = smileLinesRemoveLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setSmileLinesRemoveLevel(smileLinesRemoveLevel);
        }
    }

    private void setForeheadLevel(int foreheadLevel) {
        mBeautyParams.mForeheadLevel = foreheadLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setForeheadLevel(foreheadLevel);
        }
    }

    private void setEyeDistanceLevel(int eyeDistanceLevel) {
        mBeautyParams.mEyeDistanceLevel = eyeDistanceLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setEyeDistanceLevel(eyeDistanceLevel);
        }
    }

    private void setEyeAngleLevel(int eyeAngleLevel) {
        mBeautyParams.mEyeAngleLevel = eyeAngleLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setEyeAngleLevel(eyeAngleLevel);
        }
    }

    private void setMouthShapeLevel(int mouthShapeLevel) {
        mBeautyParams.mMouthShapeLevel = mouthShapeLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setMouthShapeLevel(mouthShapeLevel);
        }
    }

    private void setNoseWingLevel(int noseWingLevel) {
        mBeautyParams.mNoseWingLevel = noseWingLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setNoseWingLevel(noseWingLevel);
        }
    }

    private void setNosePositionLevel(int nosePositionLevel) {
        mBeautyParams.mNosePositionLevel = nosePositionLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setNosePositionLevel(nosePositionLevel);
        }
    }

    private void setLipsThicknessLevel(int lipsThicknessLevel) {
        mBeautyParams.mLipsThicknessLevel = lipsThicknessLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setLipsThicknessLevel(lipsThicknessLevel);
        }
    }

    /**
     * Last of the per-feature setters; it follows the same store-then-apply pattern.
     */
    private void setFaceBeautyLevel(int faceBeautyLevel) {
        mBeautyParams.mFaceBeautyLevel = faceBeautyLevel;
        if (null != mBeautyManager) {
            mBeautyManager.setFaceBeautyLevel(faceBeautyLevel);
        }
    }
}
