package collections;

import java.util.ArrayList;
import java.util.List;

import functions.UnaryFunction;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * Joins the transformed items with the separator between the prefix and postfix; a null prefix
     * or postfix adds nothing. mask is the defaults mask of the call; the arguments given are used.
     */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, UnaryFunction transform, int mask) {
        StringBuilder joined = new StringBuilder(prefix == null ? "" : prefix);
        String between = "";
        for (Object item : items) {
            joined.append(between).append(transform.invoke(item));
            between = separator.toString();
        }
        return joined.append(postfix == null ? "" : postfix).toString();
    }

    public static List<Object> toList(Iterable<?> items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
