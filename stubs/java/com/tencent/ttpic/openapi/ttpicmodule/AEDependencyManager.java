// Stand-in for Tencent ttpic's AEDependencyManager (not served): the detection modules a material
// needs. No model is shipped here, so every module a material names counts as not loaded.
package com.tencent.ttpic.openapi.ttpicmodule;

import java.util.ArrayList;
import java.util.List;

public class AEDependencyManager {
    private static final AEDependencyManager INSTANCE = new AEDependencyManager();
    private final List<String> mLoaded = new ArrayList<>();
    private List<String> mDependencies = new ArrayList<>();

    public static AEDependencyManager getInstance() { return INSTANCE; }

    public synchronized void setMaterialDependencies(List<String> dependencies) {
        mDependencies = dependencies == null ? new ArrayList<>() : dependencies;
    }

    public synchronized List<String> getNotLoadedDependencies() {
        List<String> notLoaded = new ArrayList<>(mDependencies);
        notLoaded.removeAll(mLoaded);
        return notLoaded;
    }

    public int getUnloadedDependenciesCount() { return getNotLoadedDependencies().size(); }
}
