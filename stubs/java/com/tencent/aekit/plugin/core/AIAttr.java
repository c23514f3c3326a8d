// Stand-in for Tencent AEKit's AIAttr (not served): what the detectors found on the last frame.
package com.tencent.aekit.plugin.core;

import java.util.HashMap;
import java.util.Map;

public class AIAttr {
    private Object mFaceAttr;
    private final Map<String, Object> mRealtimeData = new HashMap<>();

    public Object getFaceAttr() { return mFaceAttr; }
    public void setFaceAttr(Object faceAttr) { mFaceAttr = faceAttr; }
    public Object getRealtimeData(String module) { return mRealtimeData.get(module); }
}
