// Stand-in for Tencent ttpic's gesture detector module (not served): its module name.
package com.tencent.ttpic.openapi.ttpicmodule;

public class PTHandDetector {
    public static final String TAG = "PTHandDetector";
}
