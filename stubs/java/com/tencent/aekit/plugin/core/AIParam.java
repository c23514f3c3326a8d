// Stand-in for Tencent AEKit's AIParam (not served): per-module detection parameters and the
// frame's size and angle.
package com.tencent.aekit.plugin.core;

import java.util.HashMap;
import java.util.Map;

public class AIParam {
    private final Map<String, Float> mParams = new HashMap<>();
    private int mWidth, mHeight, mAngle;

    public void setModuleParam(String module, String key, float value) { mParams.put(module + "." + key, value); }

    public void update(int width, int height, int angle) {
        mWidth = width;
        mHeight = height;
        mAngle = angle;
    }
}
