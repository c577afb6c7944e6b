package aggregation;

import com.google.common.util.concurrent.ListenableFuture;

import frozen.FrozenCollection;

/** Collects the outcomes of several futures. */
public interface FutureCollector {
    void onFutureCompleted(ListenableFuture<?> future);

    void onCollection(FrozenCollection<?> futures);
}
