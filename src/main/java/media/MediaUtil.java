/*
 * Device text and unit conversion.
 */
package media;

import android.os.Build;

public final class MediaUtil {
    /** Names this device; the default user agent. */
    public static final String deviceInfo = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;

    private MediaUtil() {
    }

    public static long msToUs(long ms) {
        // 2 ms gives 2000 µs; an input above Long.MAX_VALUE / 1000 overflows and wraps.
        return ms * 1000;
    }
}
