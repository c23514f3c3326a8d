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

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (method, arguments, reply) -> {
            if ("listen".equals(method)) {
                handler.onListen(arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, "event", event, null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, "error", errorCode + ": " + errorMessage, null);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, "endOfStream", null, null);
                    }
                });
            } else if ("cancel".equals(method)) {
                handler.onCancel(arguments);
            }
            reply.success(null);
        });
    }
}
