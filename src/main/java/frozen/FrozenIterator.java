package frozen;

import java.util.Iterator;

/** An iterator that cannot remove. */
public final class FrozenIterator<E> implements Iterator<E> {
    private final Iterator<E> items;

    public FrozenIterator(Iterator<E> items) {
        this.items = items;
    }

    @Override
    public boolean hasNext() {
        return items.hasNext();
    }

    @Override
    public E next() {
        return items.next();
    }
}
