/*
 * Looks up and deletes named app handles in InstanceRegistry, holding the registry map's monitor
 * for both so a lookup and a removal never interleave; a missing name throws
 * IllegalStateException.
 */
package apps;

import instances.InstanceRegistry;

/** A named app instance, registered until it is deleted. */
public final class AppHandle {
    public final String name;
    private boolean deleted;

    public AppHandle(String name) {
        this.name = name;
    }

    public static AppHandle getInstance(String name) {
        synchronized (InstanceRegistry.instances) {
            AppHandle app = (AppHandle) InstanceRegistry.instances.get(name);
            if (app == null) {
                throw new IllegalStateException("No app named " + name + " exists.");
            }
            return app;
        }
    }

    public void delete() {
        synchronized (InstanceRegistry.instances) {
            // The deleted flag is read and set under that same lock, so only the first delete
            // removes the name and every later one throws.
            if (deleted) {
                throw new IllegalStateException("App " + name + " was deleted.");
            }
            deleted = true;
            InstanceRegistry.instances.remove(name);
        }
    }
}
