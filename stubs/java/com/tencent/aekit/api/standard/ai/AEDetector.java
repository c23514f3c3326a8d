// Stand-in for Tencent AEKit's AEDetector (not served): face, gesture and segmentation detection.
// No detection model is available, so every frame has no face; it also serves as its own face
// detector.
package com.tencent.aekit.api.standard.ai;

import com.tencent.aekit.plugin.core.AIAttr;
import com.tencent.aekit.plugin.core.AIParam;
import com.tencent.ttpic.openapi.PTFaceAttr;
import com.tencent.ttpic.openapi.plugin.AICtrl;

public class AEDetector {
    private boolean mInited;

    public void init() { mInited = true; }
    public void clear() { mInited = false; }
    public AEDetector getFaceDetector() { return this; }

    /** 设备旋转角度 */
    public int getRotation() { return 0; }

    public int detectFrame(int texture, AIAttr aiAttr, AIParam aiParam, AICtrl aiCtrl) {
        if (!mInited) {
            throw new IllegalStateException("AEDetector not inited");
        }
        aiAttr.setFaceAttr(new PTFaceAttr(1.0));
        return texture;
    }
}
