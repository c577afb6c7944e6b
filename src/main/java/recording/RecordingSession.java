/*
 * Holds the handler a recording session uses, fixed at construction.
 */
package recording;

import android.os.Handler;

/** A recording in progress; its handler notifies the UI. */
public final class RecordingSession {
    public final Handler handler;

    public RecordingSession(Handler handler) {
        this.handler = handler;
    }
}
