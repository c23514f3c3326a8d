// Stand-in for the Flutter embedding: the messenger between the platform and Dart. What the
// platform sends goes to the one DartReceiver that plays Dart; Dart's calls come in by dispatch.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side: receives what the platform sends on every channel. */
    public interface DartReceiver {
        void onMessage(String channel, String method, Object arguments, MethodChannel.Result callback);
    }

    private static volatile DartReceiver dartReceiver;
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    public static void setDartReceiver(DartReceiver receiver) {
        dartReceiver = receiver;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, String method, Object arguments, MethodChannel.Result callback) {
        DartReceiver receiver = dartReceiver;
        if (receiver != null) {
            receiver.onMessage(channel, method, arguments, callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Dart calls the platform: a channel without a handler answers notImplemented. */
    public void dispatch(String channel, String method, Object arguments, MethodChannel.Result reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMessage(method, arguments, reply);
        }
    }
}
