// Stand-in for androidx.biometric's BiometricFragment: the prompt up in the host. What a user's
// finger would do goes to its callback.
package prompt;

import java.util.concurrent.Executor;

import fragments.FragmentRegistry;
import fragments.PromptController;

public class PromptFragment {
    public static final String TAG = "androidx.biometric.BiometricFragment";

    public final PromptController.Settings settings;
    public final Executor executor;
    public final PromptController.AuthenticationCallback callback;
    private final FragmentRegistry fragments;

    public PromptFragment(FragmentRegistry fragments, PromptController.Settings settings, Executor executor,
            PromptController.AuthenticationCallback callback) {
        this.fragments = fragments;
        this.settings = settings;
        this.executor = executor;
        this.callback = callback;
    }

    /** Takes the prompt down and reports the cancel, with its code, on the executor. */
    public void cancel(int errorCode) {
        fragments.remove(TAG);
        executor.execute(() -> callback.onAuthenticationError(errorCode, "canceled"));
    }
}
