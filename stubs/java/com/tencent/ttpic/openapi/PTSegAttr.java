// Stand-in for Tencent ttpic's PTSegAttr (not served): a segmentation mask of a frame.
package com.tencent.ttpic.openapi;

public class PTSegAttr {
}
