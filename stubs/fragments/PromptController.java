// Stand-in for androidx.biometric's BiometricPrompt: puts its prompt fragment up in the host, and
// reports what the user does to its callback on its executor.
package fragments;

import java.util.concurrent.Executor;

import prompt.PromptFragment;

public class PromptController {
    /** What the prompt shows and which authenticators it allows. */
    public static final class Settings {
        public final String title;
        public final int allowedAuthenticators;

        public Settings(String title, int allowedAuthenticators) {
            this.title = title;
            this.allowedAuthenticators = allowedAuthenticators;
        }
    }

    public interface AuthenticationCallback {
        void onAuthenticationSucceeded();

        void onAuthenticationError(int errorCode, CharSequence message);

        void onAuthenticationFailed();
    }

    public final FragmentRegistry fragmentManager;
    private final Executor executor;
    private final AuthenticationCallback callback;

    public PromptController(HostActivity activity, Executor executor, AuthenticationCallback callback) {
        this.fragmentManager = activity.fragments;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(Settings settings) {
        // Adds a new fragment each time, replacing one already up. BiometricPrompt reuses an
        // existing fragment and does nothing once the host's state is saved.
        fragmentManager.add(PromptFragment.TAG, new PromptFragment(fragmentManager, settings, executor, callback));
    }

    /** Cancels the prompt that is up, if any. */
    public void cancelAuthentication() {
        PromptFragment fragment = (PromptFragment) fragmentManager.findByTag(PromptFragment.TAG);
        if (fragment != null) {
            fragment.cancel(5);
        }
    }
}
