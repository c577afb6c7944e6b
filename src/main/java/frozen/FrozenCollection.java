package frozen;

import java.util.Collection;

/** A collection that cannot be changed. */
public interface FrozenCollection<E> extends Collection<E> {
    default FrozenIterator<E> unmodifiableIterator() {
        return new FrozenIterator<>(iterator());
    }
}
