/*
 * Runs GPU face beautification on camera textures. init creates the output texture, the smoothing,
 * face-beauty and face-reshape filters, the filter chain and the detector, and it must run on a
 * thread with a current GL context before processFrame. Each setter stores its level in a field
 * and, where the matching filter exists, forwards the level to that filter. processFrame runs
 * face, hand and segmentation detection, rebuilds the filter chain from the stored levels and the
 * sticker loaded by changeMotionTmpl, and renders into the class's own texture. getFacePoints
 * reads the landmarks saved by the last processFrame, and destroy releases everything.
 */
package com.tencent.rtmp.beauty;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.aekit.api.standard.ai.AEDetector;
import com.tencent.aekit.api.standard.filter.AEFaceBeauty;
import com.tencent.aekit.api.standard.filter.AESmooth;
import com.tencent.aekit.api.standard.filter.AESticker;
import com.tencent.aekit.api.supplement.filter.AEFaceTransformForWesee;
import com.tencent.aekit.openrender.AEFilterChain;
import com.tencent.aekit.plugin.core.AIAttr;
import com.tencent.aekit.plugin.core.AIParam;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.beauty.processor.BeautyProcessor;
import com.tencent.ttpic.audio.AudioDataManager;
import com.tencent.ttpic.openapi.PTFaceAttr;
import com.tencent.ttpic.openapi.PTSegAttr;
import com.tencent.ttpic.openapi.config.BeautyRealConfig;
import com.tencent.ttpic.openapi.model.VideoMaterial;
import com.tencent.ttpic.openapi.plugin.AICtrl;
import com.tencent.ttpic.openapi.ttpicmodule.AEDependencyManager;
import com.tencent.ttpic.openapi.ttpicmodule.AEMaterialExtender;
import com.tencent.ttpic.openapi.ttpicmodule.PTHandDetector;
import com.tencent.ttpic.openapi.ttpicmodule.PTSegmenter;
import com.tencent.ttpic.openapi.util.VideoFilterUtil;
import com.tencent.ttpic.openapi.util.VideoMaterialUtil;
import com.tencent.ttpic.openapi.util.VideoPrefsUtil;
import com.tencent.ttpic.openapi.util.VideoSDKMaterialParser;
import com.tencent.ttpic.openapi.watermark.LogicDataManager;

import java.io.File;
import java.util.List;

/**
 * 基于 Gpu 形变美颜、滤镜
 */
public class GpuPituProcessor implements BeautyProcessor {
    public final static int[] FACE_LEVELS_LOW = {2, 4, 5, 6, 8};
    public final static int[] FACE_LEVELS_HIGH = {16, 14, 13, 12, 10};

    /**
     * Emptied and refilled on every processFrame call, so a filter appears in a frame only when
     * its stored level or sticker state asks for it that frame.
     */
    private AEFilterChain filterChain;
    // 人脸、手势、分割检测
    private AEDetector detector;
    // GPU 加速，平滑磨皮算法支持
    private AESmooth smooth;
    // GPU 加速，大眼瘦脸支持
    private AEFaceTransformForWesee faceTransform;
    // GPU加速，美颜算法
    private AEFaceBeauty faceBeauty;
    // GPU加速，贴纸算法
    private AESticker sticker;

    /**
     * Detection result of the most recent processFrame, replaced each frame; beauty, reshape and
     * sticker filters all read from it.
     */
    private PTFaceAttr faceAttr;
    /**
     * aiAttr receives detector output, aiParam carries image size, angle and detect scale, and
     * aiCtrl switches individual detection modules on or off for the next detectFrame call.
     */
    private AIAttr aiAttr = new AIAttr();
    private AIParam aiParam = new AIParam();
    private AICtrl aiCtrl = new AICtrl();

    // 输出纹理
    private int textureId = -1;
    // 绘制尺寸
    private int processWidth = 0;
    private int processHeight = 0;
    // 设备方向，用于校正人脸检测角度
    private int homeOrientation = 1;
    // 是否镜像，用于校正人脸检测角度
    private boolean mirrorTexture = false;
    // 人脸识别相关配置
    // 人脸数据检测宽高缩放率
    private float aiDetectScale = 1.0f / 6.0f;
    // 人脸关键点
    private float[] facePointsBuffer = null;
    /**
     * Landmarks of the first detected face in the last frame, or null when no face was found;
     * getFacePoints depends on this null state.
     */
    private List<PointF> facePoints = null;

    // V脸
    private int faceVLevel = 0;
    // 瘦脸
    private int faceSlimLevel = 0;
    // 短脸
    private int faceShortLevel = 0;
    // 下巴调整
    private int chinLevel = 0;
    // 眼睛大小
    private int eyeScaleLevel = 0;
    // 鼻子大小
    private int noseSlimLevel = 0;
    // 磨皮
    private int beautyLevel = 0;
    // 亮眼
    private int eyeLightenLevel = 0;
    // 亮齿
    private int toothWhitenLevel = 0;
    // 去皱
    private int wrinkleRemoveLevel = 0;
    // 祛眼袋
    private int pounchRemoveLevel = 0;
    // 祛法令纹
    private int smileLinesRemoveLevel = 0;
    // 额头
    private int foreheadLevel = 0;
    // 眼距
    private int eyeDistanceLevel = 0;
    // 眼睛角度
    private int eyeAngleLevel = 0;
    // 嘴型
    private int mouthShapeLevel = 0;
    // 鼻翼
    private int noseWingLevel = 0;
    // 鼻子位置
    private int nosePositionLevel = 0;
    // 嘴唇厚度
    private int lipsThicknessLevel = 0;
    private int faceNarrowLevel = 0;
    private int jawLevel = 0;
    private int cheekLevel = 0;

    /**
     * Of these, lipsLevel, teethLevel and skinLevel only take part in processFrame's test for the
     * reshape pass, where they count when greater than zero.
     */
    private int browLevel = 0;
    private int lipsLevel = 0;
    private int teethLevel = 0;
    private int skinLevel = 0;
    private int basic3Level = 0;

    /**
     * Assigned only after a sticker is built, so a non-empty path together with a non-null sticker
     * is the test processFrame uses to add sticker passes.
     */
    private String materialPath;
    /**
     * A non-empty value from the last loaded material forces the face-beauty pass in processFrame
     * even when every face-beauty level is zero.
     */
    private String lipsLutPath;

    @Override
    public boolean init() {
        TXCLog.i("GPUPitu", "Init thread id " + Process.myTid());
        // glGenTextures needs a current GL context; the generated name is the fixed render target
        // that processFrame returns for every frame.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];

        this.smooth = new AESmooth();
        this.smooth.apply();

        this.faceTransform = new AEFaceTransformForWesee();
        this.faceTransform.apply();

        this.faceBeauty = new AEFaceBeauty();
        this.faceBeauty.apply();

        // init AEModule
        filterChain = new AEFilterChain();
        // Both the chain and the detector are initialised here, so changeMotionTmpl and
        // processFrame, which use detector without a null check, must come after init.
        filterChain.init();
        detector = new AEDetector();
        detector.init();
        return false;
    }

    @Override
    public void destroy() {
        TXCLog.i("GPUPitu", "destroy thread id " + Process.myTid());
        // 恢复默认的音乐播放（关闭静音）
        VideoPrefsUtil.setMaterialMute(false);
        // One try covers all releases, so an exception from one resource skips the releases after
        // it; it is logged rather than rethrown.
        try {
            // textureId stays -1 if init never ran and is set to 0 after deletion, so the test
            // keeps a second destroy from deleting again.
            if (textureId > 0) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = 0;
            }

            // Each resource is nulled after clearing, which makes a repeated destroy a no-op and
            // turns later setter calls into field updates only.
            if (smooth != null) {
                smooth.clear();
                smooth = null;
            }

            if (faceBeauty != null) {
                faceBeauty.clear();
                faceBeauty = null;
            }
            if (faceTransform != null) {
                faceTransform.clear();
                faceTransform = null;
            }
            if (sticker != null) {
                sticker.clear();
                sticker = null;
            }
            if (filterChain != null) {
                filterChain.destroy();
                filterChain =  null;
            }

            if (detector != null) {
                detector.clear();
                detector = null;
            }
        } catch (Exception e) {
            TXCLog.e("GPUPitu", "destroy failed.", e);
        }
    }

    @Override
    public float[] getFacePoints() {
        // Size of the downscaled detection image; for a 720x1280 frame at 1/6 this is 120x213, and
        // dividing each point by it yields fractions of that image.
        int width = (int) (processWidth * aiDetectScale);
        int height = (int) (processHeight * aiDetectScale);

        // No face in the last frame gives null instead of the previous buffer.
        if (facePoints != null) {
            if (facePointsBuffer == null) {
                // 固定取 89 个关键点
                facePointsBuffer = new float[89 * 2];
            }

            // Reads exactly 89 points, so the face's point list must hold at least 89; the same
            // array is refilled and returned on each call. If processWidth is still 0, the float
            // division yields infinite or NaN values.
            for (int i = 0; i < 89; i++) {
                facePointsBuffer[i * 2] = facePoints.get(i).x / width;
                facePointsBuffer[i * 2 + 1] = facePoints.get(i).y / height;
            }
        } else {
            return null;
        }

        return facePointsBuffer;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // An unchanged size returns early and leaves the detector parameters as they are.
        if (processWidth == width && processHeight == height) {
            return;
        }

        processWidth = width;
        processHeight = height;

        // 人脸检测缩放比例，小尺寸图像用 1/2，否则用 1/6
        if ((width <= 320 && height <= 480) || processWidth <= 480 && processHeight <= 320) {
            aiDetectScale = 0.5f;
        } else {
            aiDetectScale = 1.0f / 6.0f;
        }

        TXCLog.e("GPUPitu", "onOutputSizeChanged processWidth = " + processWidth + " processHeight = " + processHeight + " mAIDetectScale = " + aiDetectScale);
        // The face detection and hand detection modules both receive the same scale, and
        // faceBeauty and faceTransform also receive it in processFrame.
        aiParam.setModuleParam("videoFaceDetect", "phoneRoll", 90.0f);
        aiParam.setModuleParam("videoFaceDetect", "scale", aiDetectScale);
        // 手势检测同样使用该缩放比例
        aiParam.setModuleParam(PTHandDetector.TAG, "scale", aiDetectScale);
    }

    @Override
    public void updateHomeOrientation(int orientation) {
        homeOrientation = orientation;
        TXCLog.e("GPUPitu", "updateHomeOrientation mHomeOrientation = " + homeOrientation);
    }

    @Override
    public void setMirrorTexture(boolean isMirror) {
        mirrorTexture = isMirror;
        TXCLog.e("GPUPitu", "setMirrorTexture mMirrorTexture = " + isMirror);
    }

    @Override
    public void setFaceVLevel(int level) {
        faceVLevel = level;
        TXCLog.d("GPUPitu", "setFaceVLevel :" + faceVLevel);
        // Like every reshape setter, this goes through applyFaceTransform, so a level set before
        // init is kept in its field and still decides in processFrame whether the reshape pass
        // runs.
        applyFaceTransform(BeautyRealConfig.TYPE.FACE_V, faceVLevel);
    }

    @Override
    public void setFaceSlimLevel(int level) {
        faceSlimLevel = level;
        TXCLog.d("GPUPitu", "setFaceSlim :" + faceSlimLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.FACE_THIN, faceSlimLevel);
    }

    @Override
    public void setFaceShortLevel(int level) {
        this.faceShortLevel = level;
        TXCLog.d("GPUPitu", "setFaceShortLevel :" + faceShortLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.FACE_SHORTEN, faceShortLevel);
    }

    @Override
    public void setChinLevel(int level) {
        this.chinLevel = level;
        TXCLog.d("GPUPitu", "setChinLevel :" + chinLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.CHIN, chinLevel);
    }

    @Override
    public void setEyeScaleLevel(int level) {
        eyeScaleLevel = level;
        TXCLog.d("GPUPitu", "setEyeScaleLevel :" + eyeScaleLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.EYE, eyeScaleLevel);
    }

    @Override
    public void setNoseSlimLevel(int level) {
        this.noseSlimLevel = level;
        TXCLog.d("GPUPitu", "setNoseSlimLevel :" + noseSlimLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.NOSE, noseSlimLevel);
    }

    @Override
    public void setBeautyLevel(int level) {
        // The smooth filter is added to the chain only while this stored level is above zero.
        this.beautyLevel = level;
        if (smooth != null) {
            smooth.setBeautyLevel(level);
        }
    }

    @Override
    public void setBasic3Level(int level) {
        // Nonzero values of either sign enable the reshape pass, since processFrame tests this
        // level with != 0.
        basic3Level = level;
        applyFaceTransform(BeautyRealConfig.TYPE.BASIC3, basic3Level);
    }

    @Override
    public void setEyeLightenLevel(int level) {
        this.eyeLightenLevel = level;
        TXCLog.d("GPUPitu", "setEyeLightenLevel :" + eyeLightenLevel);
        // Any face-beauty level above zero, or a lips LUT from the sticker, makes processFrame add
        // the face-beauty pass.
        if (faceBeauty != null) {
            faceBeauty.setFaceBeautyLevel(BeautyRealConfig.TYPE.EYE_LIGHTEN, eyeLightenLevel);
        }
    }

    @Override
    public void setToothWhitenLevel(int level) {
        this.toothWhitenLevel = level;
        TXCLog.d("GPUPitu", "setToothWhitenLevel :" + toothWhitenLevel);
        if (faceBeauty != null) {
            faceBeauty.setFaceBeautyLevel(BeautyRealConfig.TYPE.TOOTH_WHITEN, toothWhitenLevel);
        }
    }

    @Override
    public void setWrinkleRemoveLevel(int level) {
        this.wrinkleRemoveLevel = level;
        TXCLog.d("GPUPitu", "setWrinkleRemoveLevel :" + wrinkleRemoveLevel);
        if (faceBeauty != null) {
            faceBeauty.setFaceBeautyLevel(BeautyRealConfig.TYPE.REMOVE_WRINKLES, wrinkleRemoveLevel);
        }
    }

    @Override
    public void setPounchRemoveLevel(int level) {
        this.pounchRemoveLevel = level;
        TXCLog.d("GPUPitu", "setPounchRemoveLevel :" + pounchRemoveLevel);
        if (faceBeauty != null) {
            faceBeauty.setFaceBeautyLevel(BeautyRealConfig.TYPE.REMOVE_POUNCH, pounchRemoveLevel);
        }
    }

    @Override
    public void setSmileLinesRemoveLevel(int level) {
        this.smileLinesRemoveLevel = level;
        TXCLog.d("GPUPitu", "setSmileLinesRemoveLevel :" + smileLinesRemoveLevel);
        if (faceBeauty != null) {
            // Sent to the face-beauty filter under the REMOVE_WRINKLES2 type.
            faceBeauty.setFaceBeautyLevel(BeautyRealConfig.TYPE.REMOVE_WRINKLES2, smileLinesRemoveLevel);
        }
    }

    @Override
    public void setForeheadLevel(int level) {
        this.foreheadLevel = level;
        TXCLog.d("GPUPitu", "setForeheadLevel :" + foreheadLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.FOREHEAD, foreheadLevel);
    }

    @Override
    public void setEyeDistanceLevel(int level) {
        this.eyeDistanceLevel = level;
        TXCLog.d("GPUPitu", "setEyeDistanceLevel :" + eyeDistanceLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.EYE_DISTANCE, eyeDistanceLevel);
    }

    @Override
    public void setEyeAngleLevel(int level) {
        this.eyeAngleLevel = level;
        TXCLog.d("GPUPitu", "setEyeAngleLevel :" + eyeAngleLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.EYE_ANGLE, eyeAngleLevel);
    }

    @Override
    public void setMouthShapeLevel(int level) {
        this.mouthShapeLevel = level;
        TXCLog.d("GPUPitu", "setMouthShapeLevel :" + mouthShapeLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.MOUTH_SHAPE, mouthShapeLevel);
    }

    @Override
    public void setNoseWingLevel(int level) {
        this.noseWingLevel = level;
        TXCLog.d("GPUPitu", "setNoseWingLevel :" + noseWingLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.NOSE_WING, noseWingLevel);
    }

    @Override
    public void setNosePositionLevel(int level) {
        this.nosePositionLevel = level;
        TXCLog.d("GPUPitu", "setNosePositionLevel :" + nosePositionLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.NOSE_POSITION, nosePositionLevel);
    }

    @Override
    public void setLipsThicknessLevel(int level) {
        this.lipsThicknessLevel = level;
        TXCLog.d("GPUPitu", "setLipsThicknessLevel :" + lipsThicknessLevel);
        applyFaceTransform(BeautyRealConfig.TYPE.LIPS_THICKNESS, lipsThicknessLevel);
    }

    /**
     * Shared helper for all reshape levels; the null check skips forwarding when called before
     * init or after destroy.
     */
    private void applyFaceTransform(BeautyRealConfig.TYPE type, int value) {
        if (faceTransform != null) {
            this.faceTransform.setFaceTransformLevel(type, value);
        }
    }

    @Override
    public void changeMotionTmpl(String path) {
        VideoMaterial videoMaterial = VideoSDKMaterialParser.parseVideoMaterial(path,
                "params",
                AEMaterialExtender.getRenderExtension());
        // Watermark materials also initialise the shared watermark data manager.
        if (VideoMaterialUtil.isWatermarkMaterial(videoMaterial)) {
            LogicDataManager.getInstance().init(videoMaterial);
        }
        // The material's dependencies are registered before the check, which reads the count of
        // those still unloaded.
        AEDependencyManager.getInstance().setMaterialDependencies(videoMaterial.getDependencies());

        // With modules missing, the method returns here and leaves the previous sticker,
        // materialPath and lips settings in effect.
        if (AEDependencyManager.getInstance().getUnloadedDependenciesCount() > 0) {
            TXCLog.e("GPUPitu", "changeMotionTmpl: module is not loaded ："
                    + AEDependencyManager.getInstance().getNotLoadedDependencies().toString());
            return;
        }

        // The old sticker is cleared before replacement, so only one sticker holds resources at a
        // time.
        if (null != sticker) {
            sticker.clear();
            sticker = null;
        }

        // The sticker shares the detector's face detector, so detector must already exist.
        sticker = new AESticker(videoMaterial, detector.getFaceDetector().getFaceDetector());
        sticker.apply();

        // 贴纸未设置口红时，将口红强度设置为0
        lipsLutPath = videoMaterial.getLipsLutPath();
        // The LUT path is relative to the material's data directory; without one, alpha 0 disables
        // lips tinting, and the empty lipsLutPath also drops the lips condition from processFrame.
        if (!TextUtils.isEmpty(lipsLutPath)) {
            faceBeauty.setLipsLut(videoMaterial.getDataPath() + File.separator + videoMaterial.getLipsLutPath());
            faceBeauty.setLipsLutAlpha(100);
        } else {
            faceBeauty.setLipsLutAlpha(0);
        }
        // 缓存路径
        materialPath = path;
    }

    /**
     * The mute flag is a global preference rather than state of this object, and destroy sets it
     * back to false.
     */
    @Override
    public void setMotionMute(boolean isMusicMute) {
        // true 贴纸设置静音，false关闭静音（默认值）
        VideoPrefsUtil.setMaterialMute(isMusicMute);
    }

    @Override
    public int processFrame(int texture) {
        // Start time for the whole-frame cost logged near the end.
        long totalBeginTs = System.currentTimeMillis();
        // 当前图像的旋转角度： 0 90 180 270
        int angle = VideoFilterUtil.get4DirectionAngle(detector.getRotation());
        // Subtracts the compensation from getHomeOrientationAngle; the +360 keeps the result
        // non-negative. Example: detector angle 0 with homeOrientation 0 unmirrored gives (0 - 90
        // + 360) % 360 = 270.
        angle = (angle - getHomeOrientationAngle(angle) + 360) % 360;

        // 每一帧检测前更新 aiParam
        aiParam.update(processWidth, processHeight, angle);

        // Hand and segmentation detection run only when the current sticker uses gestures or
        // segmentation; without a sticker both are off.
        boolean detectGesture = sticker != null && sticker.checkStickerType(AESticker.STICKER_TYPE.GESTURE_STICKER);
        boolean detectHumanAction = sticker != null && sticker.checkStickerType(AESticker.STICKER_TYPE.SEGMENT_STICKER);
        if (null != materialPath && !materialPath.isEmpty() && null != sticker) {
            detectGesture = sticker.checkStickerType(AESticker.STICKER_TYPE.GESTURE_STICKER);
            detectHumanAction = sticker.checkStickerType(AESticker.STICKER_TYPE.SEGMENT_STICKER);
        }

        // ctrl 控制 aiModule 是否跑当前帧，false代表不跑
        aiCtrl.switchModule("videoFaceDetect", true);
        aiCtrl.switchModule(PTHandDetector.TAG, detectGesture);
        aiCtrl.switchModule(PTSegmenter.TAG, detectHumanAction);

        // 启动计算
        long faceBeginCost = System.currentTimeMillis();
        // Later passes use the texture returned by detectFrame, not the one passed in.
        texture = detector.detectFrame(texture, aiAttr, aiParam, aiCtrl);
        long faceTimeCost = System.currentTimeMillis() - faceBeginCost;

        // Only the first face's points are kept for getFacePoints, while the filters below receive
        // the full face attributes.
        faceAttr = (PTFaceAttr) aiAttr.getFaceAttr();
        List<List<PointF>> allPoints = faceAttr.getAllFacePoints();
        if (allPoints.size() > 0) {
            facePoints = allPoints.get(0);
        } else {
            facePoints = null;
        }
        // After clearing, filters are appended in a fixed order: the sticker's pre-transform
        // filter, smoothing, face beauty, face reshape, then the sticker's post-transform filter.
        filterChain.clearFilterList();

        if (null != materialPath && !materialPath.isEmpty() && null != sticker) {
            sticker.setAIAttr(aiAttr);
            sticker.updateVideoSize(processWidth, processHeight, faceAttr.getFaceDetectScale());
            sticker.setFaceAttr(faceAttr);

            // Segmentation data is read only when that module was switched on for this frame.
            if (aiCtrl.isModuleOn(PTSegmenter.TAG)) {
                sticker.setSegAttr((PTSegAttr) aiAttr.getRealtimeData(PTSegmenter.TAG));
            }

            // 重置音频权限
            AudioDataManager.getInstance().resetPermission();
            filterChain.add(sticker.getBeforeTransFilter());
        }

        // 磨皮等级大于 0 时添加磨皮滤镜
        if (beautyLevel > 0) {
            filterChain.add(smooth);
        }

        if (eyeLightenLevel > 0 || toothWhitenLevel > 0 ||
                wrinkleRemoveLevel > 0 || smileLinesRemoveLevel > 0 || pounchRemoveLevel > 0
                || !TextUtils.isEmpty(lipsLutPath)) {
            // 设置图像方向、大小，及其人脸位置
            faceBeauty.setVideoSize(processWidth, processHeight, faceAttr.getFaceDetectScale());
            faceBeauty.setFaceStatus(faceAttr, aiDetectScale, angle);
            filterChain.add(faceBeauty);
        }

        // Reshape levels count when nonzero in either sign, while lips, teeth and skin count only
        // when positive.
        if (faceVLevel != 0 || faceSlimLevel != 0 ||
                faceShortLevel != 0 || chinLevel != 0 || eyeScaleLevel != 0 ||
                noseSlimLevel != 0 || lipsLevel > 0 || teethLevel > 0 || skinLevel > 0 ||
                basic3Level != 0 || foreheadLevel != 0 || eyeDistanceLevel != 0 || eyeAngleLevel != 0
                || mouthShapeLevel != 0 || noseWingLevel != 0 || nosePositionLevel != 0 || lipsThicknessLevel != 0) {
            // 设置图像方向、大小，及其人脸位置
            faceTransform.setVideoSize(processWidth, processHeight, faceAttr.getFaceDetectScale());
            faceTransform.setFaceStatus(faceAttr.getAllFacePoints(), faceAttr.getAllFaceAngles(), aiDetectScale, angle);
            filterChain.add(faceTransform);
        }

        if (null != materialPath && !materialPath.isEmpty() && null != sticker) {
            filterChain.add(sticker.getAfterTransFilter());
        }

        // Renders the chain into textureId at the processing size, and that texture is what the
        // method returns.
        filterChain.process(texture, textureId, processWidth, processHeight);
        // 恢复默认帧缓冲
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        long totalCost = System.currentTimeMillis() - totalBeginTs;
        // Frames over 50 ms of detection or 60 ms in total are only logged; processing is not
        // changed.
        if (faceTimeCost > 50 || totalCost > 60) {
            TXCLog.d("GPUPitu", "GPUPitu: " + " time-cost exceed limit"
                    + ", faceDetectTimeCost = " + faceTimeCost
                    + " wholeProcessTimeCost = " + totalCost);
        }
        return textureId;
    }

    /* 根据设备方向与镜像状态，计算需要补偿的角度 */
    private int getHomeOrientationAngle(int angle) {
        // Compensation table: orientation 0 gives 90, or when mirrored 90 for 90/270 and 270
        // otherwise; 1 gives 0, or when mirrored 180 for 90/270 and 0 otherwise; 2 gives 270; 3
        // gives 180; any other value gives 0. Example: orientation 1 mirrored with angle 90 gives
        // 180, so processFrame uses (90 - 180 + 360) % 360 = 270.
        switch (homeOrientation) {
            case 0:
                if (mirrorTexture) {
                    return angle == 90 || angle == 270 ? 90 : 270;
                }
                return 90;
            case 1:
                if (mirrorTexture) {
                    return angle == 90 || angle == 270 ? 180 : 0;
                } else  {
                    return 0;
                }
            case 2:
                return 270;
            case 3:
                return 180;
        }
        return 0;
    }
}
