// Stand-in for the Flutter engine's activity binding: the host activity and what holds its lifecycle.
package embedding;

import androidx.lifecycle.LifecycleOwner;

import fragments.HostActivity;

public class ActivityBindingImpl implements activityaware.ActivityBinding {
    public final HostActivity activity;
    public final LifecycleOwner lifecycleHolder;

    public ActivityBindingImpl(HostActivity activity, LifecycleOwner lifecycleHolder) {
        this.activity = activity;
        this.lifecycleHolder = lifecycleHolder;
    }
}
