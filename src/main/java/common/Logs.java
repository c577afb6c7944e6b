/*
 * Holds a log tag, and writes error messages to the Android log under any tag given.
 */
package common;

import android.util.Log;

/** Logs under a tag. */
public final class Logs {
    public final String tag;

    public Logs(String tag) {
        this.tag = tag;
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
