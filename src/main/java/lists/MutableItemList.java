package lists;

import java.util.ArrayList;

/** A list that is still being filled. */
public final class MutableItemList extends ArrayList<Object> {
}
