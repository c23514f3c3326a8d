// Stand-in for the Flutter embedding: the codec whose decoded values (maps, lists, numbers,
// strings, booleans) the stand-in messenger hands on as they are.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
