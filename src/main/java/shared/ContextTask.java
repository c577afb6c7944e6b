/*
 * Pairs a Context with an integer kind that selects the task to run on it; kind 1 is the capture
 * engine's error handler.
 */
package shared;

import android.content.Context;

/** A task on a context, picked by kind; a capture engine's error handler is kind 1. */
public final class ContextTask {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
