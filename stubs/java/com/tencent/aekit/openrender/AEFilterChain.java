// Stand-in for Tencent AEKit's AEFilterChain (not served): the filters of one frame, in render
// order. No GPU renderer: process only checks the chain's state.
package com.tencent.aekit.openrender;

import java.util.ArrayList;
import java.util.List;

public class AEFilterChain {
    private final List<AEFilter> mFilters = new ArrayList<>();
    private boolean mInited;

    public void init() { mInited = true; }
    public void destroy() { mFilters.clear(); mInited = false; }
    public void clearFilterList() { mFilters.clear(); }
    public void add(AEFilter filter) { mFilters.add(filter); }

    public void process(int inTexture, int outTexture, int width, int height) {
        if (!mInited) {
            throw new IllegalStateException("AEFilterChain not inited");
        }
    }
}
