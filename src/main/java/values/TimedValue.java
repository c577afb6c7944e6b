/*
 * Pairs any value with a duration in milliseconds; parseSessionHeader uses it for a session id and
 * its timeout.
 */
package values;

/** A value and how long it lasts. */
public final class TimedValue {
    public final Object item;
    public final long durationMs;

    public TimedValue(Object item, long durationMs) {
        this.item = item;
        this.durationMs = durationMs;
    }
}
