/*
 * The step run before the waiting thread is released.
 */
package media;

/** A task that a waiting thread is released after. */
public interface LatchedTask {
    void run();
}
