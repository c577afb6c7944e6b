/*
 * A task whose completed value can be read once it finishes.
 */
package async;

public interface DeferredTask {
    /** The value the task completed with; throws for a failed or cancelled task. */
    Object getCompleted();
}
