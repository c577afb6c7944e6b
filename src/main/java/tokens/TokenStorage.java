/*
 * Gives token code one private shared-preferences file, named by the caller, along with a static
 * logger.
 */
package tokens;

import android.content.Context;

import common.Logs;
import components.LazyValue;

/** Where the token is stored: shared preferences, opened on first use. */
public final class TokenStorage {
    public static final Logs logger = new Logs("StorageHelper");

    public final LazyValue preferences;

    public TokenStorage(Context context, String preferencesName) {
        // The lambda only captures context and preferencesName, so the constructor opens nothing
        // itself.
        this.preferences = new LazyValue(() -> context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE));
    }
}
