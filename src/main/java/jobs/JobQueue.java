/*
 * Tracks pending and finished jobs and a map of active entries by id.
 */
package jobs;

import java.util.HashMap;
import java.util.HashSet;

/** Jobs pending and finished, and the active steps by id. */
public final class JobQueue {
    public boolean shutdown;
    public final HashSet<Job> pending = new HashSet<>();
    public final HashSet<Job> finished = new HashSet<>();
    public final HashMap<Integer, Object> activeById = new HashMap<>();

    /** A finished job is dropped once it has no step or its step's group no longer runs. */
    public synchronized void reevaluate(Job job) {
        JobStep step = job.step;
        // A step without an owner holder counts as not running; the group check locks the group
        // while this queue's lock is held.
        if (step == null || step.owner == null || !((JobGroup) step.owner.value).isRunning()) {
            finished.remove(job);
        }
    }
}
