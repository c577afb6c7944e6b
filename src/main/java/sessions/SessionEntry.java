package sessions;

/** One open session. */
public final class SessionEntry {
}
