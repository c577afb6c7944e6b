/*
 * The step is mutable and starts null; the completion task is fixed.
 */
package jobs;

/** A job: the step it ran last, and what runs when a step completes. */
public final class Job {
    public JobStep step;
    public final Runnable completion;

    public Job(Runnable completion) {
        this.completion = completion;
    }
}
