/*
 * Tracks running jobs in insertion order; callers synchronize on stateLock before touching
 * activeJobs.
 */
package runtime;

import java.util.LinkedHashSet;
import java.util.Set;

/** The jobs still running; guarded by stateLock. */
public final class JobCoordinator {
    public final Object stateLock = new Object();
    public final Set<Object> activeJobs = new LinkedHashSet<>();
}
