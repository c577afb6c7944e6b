/*
 * Keeps a global running count with its lock; onJobFinished counts per group instead.
 */
package jobs;

/** Counts the jobs running, under countLock. */
public final class JobRunner {
    public static final Object countLock = new Object();
    public static int runningCount;

    private JobRunner() {
    }

    /** The group has one running job fewer. */
    public static void onJobFinished(JobGroup group) {
        // Locks the group as isRunning does, so the decrement is seen there.
        synchronized (group) {
            group.running--;
        }
    }
}
