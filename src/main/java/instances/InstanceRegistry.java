/*
 * A process-wide plain map; AppHandle locks on the map itself around each access.
 */
package instances;

import java.util.HashMap;

/** The app handles by name. */
public final class InstanceRegistry {
    public static final HashMap<String, Object> instances = new HashMap<>();

    private InstanceRegistry() {
    }
}
