/*
 * Holds what a capture run needs without a Context: the settings, the method reference for events,
 * the relay to the recording session, the handler and the error task. Every field is final and set
 * once by the constructor.
 */
package capture;

import android.os.Handler;

import events.EventRelay;
import references.MethodReference;
import settings.RecordSettings;
import shared.ContextTask;

/** The capture engine for settings that need no Context. */
public final class DirectCaptureEngine {
    public final RecordSettings settings;
    public final MethodReference onEvent;
    public final EventRelay relay;
    public final Handler handler;
    public final ContextTask errorHandler;

    public DirectCaptureEngine(RecordSettings settings, MethodReference onEvent, EventRelay relay, Handler handler,
            ContextTask errorHandler) {
        this.settings = settings;
        this.onEvent = onEvent;
        this.relay = relay;
        this.handler = handler;
        this.errorHandler = errorHandler;
    }
}
