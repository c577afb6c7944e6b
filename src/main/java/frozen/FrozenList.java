package frozen;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.RandomAccess;

/** A list that cannot be changed. */
public abstract class FrozenList<E> extends AbstractList<E> implements FrozenCollection<E>, RandomAccess {
    public static final FrozenIterator<Object> emptyIterator = new FrozenIterator<>(Collections.emptyIterator());

    /** The items, in order; a frozen list is returned as it is. */
    @SuppressWarnings("unchecked")
    public static <E> FrozenList<E> copyOf(Collection<? extends E> items) {
        return items instanceof FrozenList ? (FrozenList<E>) items : new ArrayFrozenList<>(items.toArray());
    }
}
