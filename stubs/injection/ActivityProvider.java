// Stand-in for androidx.biometric's context provider: gives the capability checker its activity.
package injection;

import android.app.Activity;

public class ActivityProvider {
    public final Activity activity;

    /** The int picks the provider's variant in the library; there is one here. */
    public ActivityProvider(Activity activity, int variant) {
        this.activity = activity;
    }
}
