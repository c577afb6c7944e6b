/*
 * Keeps open sessions in insertion order; onSessionClosed removes one while holding the registry's
 * own monitor.
 */
package sessions;

import java.util.LinkedHashSet;
import java.util.Set;

/** The sessions that are open. */
public final class SessionRegistry {
    public final Set<SessionEntry> sessions = new LinkedHashSet<>();

    public synchronized void onSessionClosed(SessionEntry entry) {
        sessions.remove(entry);
    }
}
