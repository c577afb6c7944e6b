package frozen;

/** Several values under each key, in the order they were added. */
public final class FrozenMultimap {
    public final FrozenMap<String, FrozenList<String>> backingMap;

    public FrozenMultimap(FrozenMap<String, FrozenList<String>> backingMap) {
        this.backingMap = backingMap;
    }

    /** The values under name; empty when there are none. */
    @SuppressWarnings("unchecked")
    public FrozenList<String> valuesFor(String name) {
        FrozenList<String> values = backingMap.get(name);
        return values == null ? (FrozenList<String>) (FrozenList<?>) ArrayFrozenList.empty : values;
    }
}
