package mapping;

import functions.UnaryFunction;

/** Maps every item to the SQL placeholder "?", one per bound argument. */
public final class ItemMapper implements UnaryFunction {
    /** The int picks the mapper's variant in the original; there is one here. */
    public ItemMapper(int variant) {
    }

    @Override
    public Object invoke(Object item) {
        return "?";
    }
}
