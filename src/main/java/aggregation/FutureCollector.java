/*
 * Receives futures one by one as each completes, and also a whole collection of futures in a
 * single call.
 */
package aggregation;

import com.google.common.collect.ImmutableCollection;
import com.google.common.util.concurrent.ListenableFuture;

/** Collects the outcomes of several futures. */
public interface FutureCollector {
    void onFutureCompleted(ListenableFuture<?> future);

    void onCollection(ImmutableCollection<?> futures);
}
