package scheduling;

/** A task posted to a handler to run later. */
public interface ScheduledTask extends Runnable {
}
