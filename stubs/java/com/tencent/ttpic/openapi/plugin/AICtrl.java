// Stand-in for Tencent AEKit's AICtrl (not served): which detection modules run on a frame.
package com.tencent.ttpic.openapi.plugin;

import java.util.HashMap;
import java.util.Map;

public class AICtrl {
    private final Map<String, Boolean> mModules = new HashMap<>();

    public void switchModule(String module, boolean on) { mModules.put(module, on); }
    public boolean isModuleOn(String module) { return Boolean.TRUE.equals(mModules.get(module)); }
}
