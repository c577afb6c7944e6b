/*
 * Counts every surface made in the process, and keeps one surface's use count and closed flag
 * beside stateLock.
 */
package app.task;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/** A surface whose uses are counted, and the counts of all such surfaces. */
public final class TrackedSurface {
    public static final AtomicInteger activeCount = new AtomicInteger();
    public static final AtomicInteger totalCount = new AtomicInteger();

    public final Future<?> terminationFuture;
    public final Object stateLock = new Object();
    public boolean closed;
    public int useCount;

    public TrackedSurface(Future<?> terminationFuture) {
        this.terminationFuture = terminationFuture;
        // Each new surface bumps both counters; in this class totalCount is only ever incremented.
        activeCount.incrementAndGet();
        totalCount.incrementAndGet();
    }

    /**
     * Logs the counts passed in, not the live counters, so a caller logs the values from its own
     * update.
     */
    public void logCounts(int active, int total, String message) {
        Log.d("DeferrableSurface", message + " [active: " + active + ", total: " + total + "] " + this);
    }
}
