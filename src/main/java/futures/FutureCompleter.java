/*
 * Wraps a Guava SettableFuture; each method returns true only if it set the outcome, and cancel
 * does not interrupt.
 */
package futures;

import com.google.common.util.concurrent.SettableFuture;

/** Completes its future once: with a value, a failure or a cancel. */
public final class FutureCompleter {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean complete(Object value) {
        return future.set(value);
    }

    public boolean fail(Throwable cause) {
        return future.setException(cause);
    }

    public boolean cancel() {
        return future.cancel(false);
    }
}
