/*
 * An immutable step: its id, the body to run, and the Holder whose value JobQueue casts to a
 * JobGroup.
 */
package jobs;

import holders.Holder;

/** A step of a job: its body, and the holder of the JobGroup that owns it. */
public final class JobStep {
    public final Runnable body;
    public final Holder owner;
    private final Integer id;

    public JobStep(Integer id, Runnable body, Holder owner) {
        this.id = id;
        this.body = body;
        this.owner = owner;
    }

    public Integer id() {
        return id;
    }
}
