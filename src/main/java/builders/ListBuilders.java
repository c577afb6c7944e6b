package builders;

import java.util.Collections;
import java.util.List;

import lists.MutableItemList;

public final class ListBuilders {
    private ListBuilders() {
    }

    public static MutableItemList create() {
        return new MutableItemList();
    }

    /** The filled list, read-only. */
    public static List<Object> build(MutableItemList list) {
        return Collections.unmodifiableList(list);
    }
}
