/*
 * Stand-in for the Flutter embedding's DartExecutor (stubs/): the engine's messenger. With no Dart VM
 * here, whoever plays the Dart side (FlutterHost) receives what the platform sends and dispatches
 * what Dart would send.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side's receiver of platform messages. */
    public interface DartReceiver {
        void onMessage(String channel, Object message, BinaryReply reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartReceiver dartReceiver;

    public void setDartReceiver(DartReceiver receiver) {
        this.dartReceiver = receiver;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        DartReceiver receiver = dartReceiver;
        if (receiver != null) {
            receiver.onMessage(channel, message, callback == null ? reply -> { } : callback);
        } else if (callback != null) {
            callback.reply(null);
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

    /** Hands a message from the Dart side to the channel's handler; with none it answers null. */
    public void dispatchMessageFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            // Runs the handler on the calling thread, where the real messenger runs it on the
            // platform thread by default.
            handler.onMessage(message, reply);
        }
    }
}
