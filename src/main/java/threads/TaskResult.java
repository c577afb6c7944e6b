/*
 * Stores the value or failure last set, for a caller to read after the task. Setting one leaves
 * the other as it was.
 */
package threads;

import results.ResultHolder;

/** The value or failure of a task. */
public final class TaskResult implements ResultHolder {
    public Object value;
    public Throwable failure;

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public void setFailure(Throwable failure) {
        this.failure = failure;
    }
}
