// Stand-in for Tencent ttpic's LogicDataManager (not served): the watermark material in use.
package com.tencent.ttpic.openapi.watermark;

import com.tencent.ttpic.openapi.model.VideoMaterial;

public class LogicDataManager {
    private static final LogicDataManager INSTANCE = new LogicDataManager();
    private VideoMaterial mMaterial;

    public static LogicDataManager getInstance() { return INSTANCE; }
    public void init(VideoMaterial material) { mMaterial = material; }
}
