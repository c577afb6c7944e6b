package frozen;

import java.util.ArrayList;

public final class FrozenListBuilder<E> {
    private final ArrayList<E> items;

    public FrozenListBuilder(int capacity) {
        items = new ArrayList<>(capacity);
    }

    public FrozenListBuilder<E> add(E item) {
        items.add(item);
        return this;
    }

    public ArrayFrozenList<E> build() {
        return new ArrayFrozenList<>(items.toArray());
    }
}
