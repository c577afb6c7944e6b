/*
 * Links a capture engine's events to a recording session, keeping the Context and a kind number
 * fixed at construction.
 */
package events;

import android.content.Context;

import recording.RecordingSession;

/** Relays a capture engine's events to its recording session. */
public final class EventRelay {
    public final int kind;
    public final Context context;
    public final RecordingSession session;

    public EventRelay(int kind, Context context, RecordingSession session) {
        this.kind = kind;
        this.context = context;
        this.session = session;
    }
}
