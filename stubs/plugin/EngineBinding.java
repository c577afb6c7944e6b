// Stand-in for the Flutter engine's plug-in binding: what the engine hands a plug-in it attaches.
package plugin;

import messaging.Messenger;

public class EngineBinding {
    public final Messenger messenger;

    public EngineBinding(Messenger messenger) {
        this.messenger = messenger;
    }
}
