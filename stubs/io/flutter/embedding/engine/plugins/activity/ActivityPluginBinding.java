// Stand-in for the Flutter engine's ActivityPluginBinding: the host activity, and the engine's
// reference to its lifecycle.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

/**
 * Has no permission or activity-result listeners, unlike the engine's binding.
 */
public class ActivityPluginBinding {
    private final Activity activity;
    private final HiddenLifecycleReference lifecycle;

    public ActivityPluginBinding(Activity activity, HiddenLifecycleReference lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }

    public Activity getActivity() {
        return activity;
    }

    /** A HiddenLifecycleReference, as the engine hands it out. */
    public Object getLifecycle() {
        return lifecycle;
    }
}
