/*
 * Caches one provider's result behind its monitor.
 */
package components;

import provision.ValueProvider;

/** Computes its value once, on the first get. */
public final class LazyValue {
    private ValueProvider provider;
    private Object value;

    public LazyValue(ValueProvider provider) {
        this.provider = provider;
    }

    public synchronized Object get() {
        if (provider != null) {
            value = provider.get();
            // Dropping the provider marks the value as computed; if get throws, the provider stays
            // set and the next call retries.
            provider = null;
        }
        return value;
    }
}
