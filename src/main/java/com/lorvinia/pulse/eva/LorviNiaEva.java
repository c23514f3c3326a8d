/*
 * Loads the Eva and Pulse native libraries through NativeLibraryHelper when the class is first
 * initialized, which a call to the empty register() triggers.
 */
package com.lorvinia.pulse.eva;

import org.lasque.tusdk.core.utils.NativeLibraryHelper;

/**
 * Eva库管理类
 *
 */
public final class LorviNiaEva
{
    final public static String SDK_VERSION = "2.0.0";
    final public static String TOOLS_VERSION = "2.2.2";

    // 加载Eva库
    static {
        NativeLibraryHelper.shared().loadLibrary(NativeLibraryHelper.NativeLibType.LIB_EVA);
        NativeLibraryHelper.shared().loadLibrary(NativeLibraryHelper.NativeLibType.LIB_PULSE);
    }

    /**
     * 在需要使用到EVA功能前, 请使用此方法加载EVA模块
     */
    public static void register() {
        // Do nothing
    }
}
