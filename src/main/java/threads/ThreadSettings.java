/*
 * Describes how a task's thread is set up before the task runs: an android.os.Process priority and
 * an optional StrictMode thread policy.
 */
package threads;

import android.os.StrictMode;

/** The priority and policy a task's thread runs with; a null policy keeps the thread's own. */
public final class ThreadSettings {
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public ThreadSettings(int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }
}
