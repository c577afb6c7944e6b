/*
 * Wraps the Android handler that tasks are dispatched on.
 */
package dispatch;

import android.os.Handler;

/** Dispatches tasks on a handler. */
public final class HandlerDispatcher {
    public final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }
}
