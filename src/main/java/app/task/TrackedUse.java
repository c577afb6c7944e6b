package app.task;

/** One user of a tracked resource. */
public final class TrackedUse {
}
