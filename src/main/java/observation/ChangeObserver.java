package observation;

/** Told of changes by the registry it is registered with. */
public interface ChangeObserver {
}
