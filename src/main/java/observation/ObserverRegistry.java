/*
 * Keeps observers in a list.
 */
package observation;

import java.util.ArrayList;
import java.util.List;

/** The observers registered for changes. */
public final class ObserverRegistry {
    public final List<ChangeObserver> observers = new ArrayList<>();

    /**
     * Removes only the first equal entry, so a duplicate stays; an observer not in the list is
     * ignored.
     */
    public synchronized void unregister(ChangeObserver observer) {
        observers.remove(observer);
    }
}
