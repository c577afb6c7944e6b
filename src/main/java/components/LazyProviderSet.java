/*
 * Holds the providers queued before resolution and, after it, the list of resolved values.
 */
package components;

import java.util.ArrayList;
import java.util.List;

import provision.ValueProvider;

/** Providers queued until the set is resolved; resolvedValues is null until then. */
public final class LazyProviderSet {
    public List<Object> resolvedValues;
    public final List<ValueProvider> pendingProviders = new ArrayList<>();
}
