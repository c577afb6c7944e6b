// Stand-in for the host's fragment manager: the fragments an activity shows, by tag.
package fragments;

import java.util.HashMap;

public class FragmentRegistry {
    private final HashMap<String, Object> fragments = new HashMap<>();

    /**
     * Takes effect at once, unlike FragmentManager's committed transactions.
     */
    public void add(String tag, Object fragment) {
        fragments.put(tag, fragment);
    }

    public void remove(String tag) {
        fragments.remove(tag);
    }

    public Object findByTag(String tag) {
        return fragments.get(tag);
    }
}
