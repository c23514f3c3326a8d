// Stand-in for Tencent AEKit's AESmooth (not served): the skin smoothing filter; keeps its level.
package com.tencent.aekit.api.standard.filter;

import com.tencent.aekit.openrender.AEFilter;

public class AESmooth extends AEFilter {
    private int mBeautyLevel;

    public void setBeautyLevel(int level) { mBeautyLevel = level; }
}
