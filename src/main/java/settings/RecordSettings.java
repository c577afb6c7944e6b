/*
 * Carries one capture option: whether the recording engine chosen needs a Context.
 */
package settings;

/** How a recording is captured: requiresContext picks the engine that needs a Context. */
public final class RecordSettings {
    public final boolean requiresContext;

    public RecordSettings(boolean requiresContext) {
        this.requiresContext = requiresContext;
    }
}
