// Stand-in for TuSDK's NativeLibraryHelper (not served): loads the native library of a type once.
// LIB_EVA and LIB_PULSE both name the EVA engine stand-in, stubs/native/eva.c.
package org.lasque.tusdk.core.utils;

public class NativeLibraryHelper {
    public enum NativeLibType {
        LIB_EVA("eva"),
        LIB_PULSE("eva");

        final String libName;

        NativeLibType(String libName) {
            this.libName = libName;
        }
    }

    private static final NativeLibraryHelper sShared = new NativeLibraryHelper();

    public static NativeLibraryHelper shared() {
        return sShared;
    }

    public void loadLibrary(NativeLibType type) {
        System.loadLibrary(type.libName);
    }
}
