// Stand-in for Tencent AEKit (not served): base of the GPU filters a chain renders. The renderer is
// not available, so a filter only keeps whether it is applied.
package com.tencent.aekit.openrender;

public class AEFilter {
    private boolean mApplied;

    public void apply() { mApplied = true; }
    public void clear() { mApplied = false; }
}
