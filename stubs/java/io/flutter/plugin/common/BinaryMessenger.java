// Stand-in for the Flutter embedding: the messenger between Dart and the platform. Messages are
// handed on as decoded values (method, arguments) instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A handler for the messages that Dart sends on one channel. */
    interface BinaryMessageHandler {
        void onMessage(String method, Object arguments, MethodChannel.Result reply);
    }

    /** Platform to Dart; the callback may be null. */
    void send(String channel, String method, Object arguments, MethodChannel.Result callback);

    /** Dart to platform; a null handler removes the channel's handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
