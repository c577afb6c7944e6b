/*
 * isRunning reads the count under the group's own monitor.
 */
package jobs;

/** Jobs run together; running counts those not finished yet. */
public final class JobGroup {
    public int running;

    public synchronized boolean isRunning() {
        return running > 0;
    }
}
