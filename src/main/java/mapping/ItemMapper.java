/*
 * Serves as a Kotlin function from any item to a placeholder; each call ignores its item and
 * returns "?".
 */
package mapping;

import kotlin.jvm.functions.Function1;

/** Maps every item to the SQL placeholder "?", one per bound argument. */
public final class ItemMapper implements Function1<Object, String> {
    /** The int picks the mapper's variant; there is one here. */
    public ItemMapper(int variant) {
    }

    @Override
    public String invoke(Object item) {
        return "?";
    }
}
