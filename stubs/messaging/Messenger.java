// Stand-in for the Flutter engine's message channel host: the in-process messenger that the
// plug-ins register on. No codec: messages and replies pass as the objects they are.
package messaging;

import java.util.HashMap;

/** Keeps one handler per channel name and hands each message sent on a channel to it. */
public class Messenger {
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }

    private final HashMap<String, MessageHandler> handlers = new HashMap<>();

    /** A null handler removes the channel's handler. */
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message on a channel without a handler is answered with null, as the engine does. */
    public void send(String channel, Object message, Reply reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}
