/*
 * Holds waiting completions in a list that callers touch only while synchronized on lock.
 */
package runtime;

import java.util.ArrayList;
import java.util.List;

/** The completions waiting for a result; guarded by lock. */
public final class AwaitRegistry {
    public final Object lock = new Object();
    public final List<Object> waiters = new ArrayList<>();
}
