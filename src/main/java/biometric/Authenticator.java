/*
 * Bridges one biometric prompt to a result callback: the prompt's success and error callbacks each
 * produce one AuthResult, and both a lifecycle stop and the host activity's stop cancel the
 * prompt. This class never sets prompt; it only clears it after cancelling, so a second stop event
 * finds it null and does nothing.
 */
package biometric;

import android.app.Activity;
import android.app.Application;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

import fragments.HostActivity;
import fragments.PromptController;

/**
 * Runs one prompt for a caller and hands its answer to the callback. When the host activity stops,
 * the prompt is cancelled, so the caller still gets an answer.
 */
public final class Authenticator implements PromptController.AuthenticationCallback, DefaultLifecycleObserver,
        Application.ActivityLifecycleCallbacks {
    public PromptController prompt;
    public final Executor executor;
    public final PromptController.Settings promptSettings;
    private final HostActivity activity;
    private final ResultCallback callback;

    public Authenticator(Lifecycle lifecycle, HostActivity activity, PromptInfo promptInfo, CryptoInfo cryptoInfo,
            ResultCallback callback, boolean allowCredentials) {
        this.activity = activity;
        this.callback = callback;
        // Tasks run by posting them to the main thread's looper.
        this.executor = new Handler(Looper.getMainLooper())::post;
        // With allowCredentials the prompt accepts weak biometrics or the device credential;
        // without it, weak biometrics only.
        this.promptSettings = new PromptController.Settings(promptInfo.title,
                allowCredentials ? Authenticators.BIOMETRIC_WEAK | Authenticators.DEVICE_CREDENTIAL : Authenticators.BIOMETRIC_WEAK);
    }

    @Override
    public void onAuthenticationSucceeded() {
        callback.invoke(new AuthResult(null, null));
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence message) {
        // The message is a CharSequence, so toString copies it into the result as a String.
        callback.invoke(new AuthResult(AuthError.PROMPT_ERROR, message.toString()));
    }

    /** A failed try leaves the prompt up for another. */
    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        cancelPrompt();
    }

    @Override
    public void onActivityStopped(Activity stopped) {
        // Application-level callbacks fire for every activity, so only the host activity's stop
        // cancels.
        if (stopped == activity) {
            cancelPrompt();
        }
    }

    private void cancelPrompt() {
        if (prompt != null) {
            prompt.cancelAuthentication();
            prompt = null;
        }
    }

    /**
     * The remaining activity callbacks are required by the interface and ignored.
     */
    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
    }
}
