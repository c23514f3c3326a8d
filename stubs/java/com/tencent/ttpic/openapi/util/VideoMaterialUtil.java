// Stand-in for Tencent ttpic's VideoMaterialUtil (not served).
package com.tencent.ttpic.openapi.util;

import com.tencent.ttpic.openapi.model.VideoMaterial;

public class VideoMaterialUtil {
    public static boolean isWatermarkMaterial(VideoMaterial material) {
        return material != null && material.isWatermark();
    }
}
