// Stand-in for Tencent ttpic's segmentation module (not served): its module name.
package com.tencent.ttpic.openapi.ttpicmodule;

public class PTSegmenter {
    public static final String TAG = "PTSegmenter";
}
