// Stand-in for the Flutter embedding: a named channel of method calls in both directions.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class MethodChannel {
    private static final String TAG = "MethodChannel";

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Arguments are passed on as they are; Flutter first encodes them with the channel's codec,
     * which throws on a value it can't encode.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, method, arguments, callback);
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (method, arguments, reply) -> {
            Result once = new OnceReply(reply);
            try {
                handler.onMethodCall(new MethodCall(method, arguments), once);
            } catch (RuntimeException e) {
                Log.e(TAG + "#" + name, "Failed to handle method call", e);
                // For a thrown exception, Flutter's error reply also carries the stack trace as
                // details; here the details are null.
                once.error("error", e.getMessage(), null);
            }
        });
    }

    /** Like Flutter, a second reply to one call throws. */
    private static final class OnceReply implements Result {
        private final Result reply;
        private final AtomicBoolean done = new AtomicBoolean();

        OnceReply(Result reply) {
            this.reply = reply;
        }

        private void submit() {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
        }

        @Override
        public void success(Object result) {
            submit();
            reply.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit();
            reply.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            submit();
            reply.notImplemented();
        }
    }
}
