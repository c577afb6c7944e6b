// Stand-in for the Flutter engine's BinaryMessenger: the in-process messenger that the plug-ins
// register on. No codec: messages and replies pass as the objects they are.
package io.flutter.plugin.common;

import java.util.HashMap;

/** Keeps one handler per channel name and hands each message sent on a channel to it. */
public class BinaryMessenger {
    public interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    public interface BinaryReply {
        void reply(Object reply);
    }

    private final HashMap<String, BinaryMessageHandler> handlers = new HashMap<>();

    /** A null handler removes the channel's handler. */
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message on a channel without a handler is answered with null, as the engine does. */
    public void send(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            // Runs the handler synchronously, so the reply is in before send returns; the engine
            // replies asynchronously.
            handler.onMessage(message, reply);
        }
    }
}
