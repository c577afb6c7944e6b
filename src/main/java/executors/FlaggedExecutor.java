/*
 * A per-thread flag, null on any thread that never set it.
 */
package executors;

/** insideTask marks the threads that are running one of its tasks. */
public final class FlaggedExecutor {
    public final ThreadLocal<Boolean> insideTask = new ThreadLocal<>();
}
