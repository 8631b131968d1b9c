/*
 * Stand-in for the Flutter embedding's BinaryMessenger (stubs/: Flutter itself is not served here).
 * Channels route in-process: messages are the Java objects themselves, with no codec. A method reply
 * is a list: [value] for success, [code, message, details] for an error, null for notImplemented.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** Sends a message from the platform to the Dart side of the channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or, with null, clears) the handler of what the Dart side sends on the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
