// Stand-in for Tencent UGC's TXUGCPartsManager (not served): the list of recorded clips; deleting
// a clip also deletes its file.
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    /**
     * No method here adds a clip, so this list stays empty, whereas in the SDK the recorder adds
     * each finished clip.
     */
    private final List<PartInfo> mPartsList = new ArrayList<>();

    public synchronized void deleteLastPart() {
        if (!mPartsList.isEmpty()) {
            new File(mPartsList.remove(mPartsList.size() - 1).getPath()).delete();
        }
    }

    public synchronized void deleteAllParts() {
        while (!mPartsList.isEmpty()) {
            deleteLastPart();
        }
    }

    public synchronized int getDuration() {
        long duration = 0;
        for (PartInfo part : mPartsList) {
            duration += part.getDuration();
        }
        return (int) duration;
    }

    public synchronized List<String> getPartsPathList() {
        List<String> paths = new ArrayList<>();
        for (PartInfo part : mPartsList) {
            paths.add(part.getPath());
        }
        return paths;
    }
}
