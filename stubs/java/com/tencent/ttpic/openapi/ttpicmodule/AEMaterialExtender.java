// Stand-in for Tencent ttpic's AEMaterialExtender (not served): the render extension handed to
// the material parser; nothing to extend here.
package com.tencent.ttpic.openapi.ttpicmodule;

public class AEMaterialExtender {
    private static final AEMaterialExtender RENDER = new AEMaterialExtender();

    public static AEMaterialExtender getRenderExtension() { return RENDER; }
}
