// Stand-in for Tencent ttpic's VideoMaterial (not served): a sticker material read from its folder
// (see VideoSDKMaterialParser).
package com.tencent.ttpic.openapi.model;

import java.util.List;

public class VideoMaterial {
    private final String mDataPath;
    private final String mLipsLutPath;
    private final List<String> mDependencies;
    private final List<String> mStickerTypes;
    private final boolean mWatermark;

    public VideoMaterial(String dataPath, String lipsLutPath, List<String> dependencies,
                         List<String> stickerTypes, boolean watermark) {
        mDataPath = dataPath;
        mLipsLutPath = lipsLutPath;
        mDependencies = dependencies;
        mStickerTypes = stickerTypes;
        mWatermark = watermark;
    }

    public String getDataPath() { return mDataPath; }
    public String getLipsLutPath() { return mLipsLutPath; }
    public List<String> getDependencies() { return mDependencies; }
    public boolean hasStickerType(String type) { return mStickerTypes.contains(type); }
    public boolean isWatermark() { return mWatermark; }
}
