/*
 * Holds one outcome behind its own monitor; the completed flag, not the value, marks completion,
 * so a null value still counts as done.
 */
package async;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

/** A job that completes once, with a value, a failure or a cancel; later outcomes are dropped. */
public final class SettableJob implements JobState, Completion, DeferredTask {
    private boolean completed;
    private Object value;
    private Throwable failure;

    public synchronized void completeWith(Object completedValue) {
        if (!completed) {
            completed = true;
            value = completedValue;
        }
    }

    public synchronized void failWith(Throwable cause) {
        if (!completed) {
            completed = true;
            failure = cause;
        }
    }

    @Override
    public void cancel(CancellationException cause) {
        // A cancel is a failure with a CancellationException, so it too is dropped once any
        // outcome is set: completeWith(5) then cancel still returns 5.
        failWith(cause);
    }

    /** A cancelled job throws its CancellationException, a failed one a CompletionException. */
    @Override
    public synchronized Object completedValue() {
        if (!completed) {
            throw new IllegalStateException("This job has not completed yet");
        }
        // Checked first so a cancel rethrows its own exception instead of being wrapped in a
        // CompletionException.
        if (failure instanceof CancellationException) {
            throw (CancellationException) failure;
        }
        if (failure != null) {
            throw new CompletionException(failure);
        }
        return value;
    }

    @Override
    public Object getCompleted() {
        return completedValue();
    }
}
