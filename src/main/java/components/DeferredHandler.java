/*
 * Callback that receives a value provider once one becomes available.
 */
package components;

import provision.ValueProvider;

/** Waits for a deferred value; it is handed the provider once one is given. */
public interface DeferredHandler {
    void handle(ValueProvider provider);
}
