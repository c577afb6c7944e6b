package frozen;

/** A frozen list over an array. */
public final class ArrayFrozenList<E> extends FrozenList<E> {
    public static final ArrayFrozenList<Object> empty = new ArrayFrozenList<>(new Object[0]);

    private final Object[] items;

    ArrayFrozenList(Object[] items) {
        this.items = items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
