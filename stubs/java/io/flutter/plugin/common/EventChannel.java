// Stand-in for the Flutter embedding: a named stream of events from the platform to Dart.
// Dart's "listen" and "cancel" arrive as method calls; events go to Dart as method "event".
package io.flutter.plugin.common;

public final class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, (method, arguments, reply) -> {
            if ("listen".equals(method)) {
                handler.onListen(arguments, event -> messenger.send(name, "event", event, null));
            } else if ("cancel".equals(method)) {
                handler.onCancel(arguments);
            }
            reply.success(null);
        });
    }
}
