/*
 * Each owner creates and keeps its own observer registry.
 */
package observation;

/** Owns the registry its observers are registered with. */
public final class ObserverOwner {
    public final ObserverRegistry registry = new ObserverRegistry();
}
