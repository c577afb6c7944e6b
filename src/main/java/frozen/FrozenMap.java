package frozen;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that cannot be changed; keys keep their order. */
public final class FrozenMap<K, V> {
    private final LinkedHashMap<K, V> entries;

    public FrozenMap(Map<K, V> entries) {
        this.entries = new LinkedHashMap<>(entries);
    }

    /** size entries, from alternating keys and values; the last argument is unused. */
    @SuppressWarnings("unchecked")
    public static <K, V> FrozenMap<K, V> create(int size, Object[] keysAndValues, Object unused) {
        LinkedHashMap<K, V> entries = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            entries.put((K) keysAndValues[2 * i], (V) keysAndValues[2 * i + 1]);
        }
        return new FrozenMap<>(entries);
    }

    public FrozenCollection<K> keySet() {
        return FrozenList.copyOf(entries.keySet());
    }

    public V get(Object key) {
        return entries.get(key);
    }
}
