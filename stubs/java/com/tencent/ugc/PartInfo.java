// Stand-in for Tencent UGC's PartInfo (not served): one recorded clip, its file and length.
package com.tencent.ugc;

public class PartInfo {
    private final String path;
    private final long duration;

    public PartInfo(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
