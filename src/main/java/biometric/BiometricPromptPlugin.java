/*
 * Connects a Flutter engine to the Android biometric prompt. The engine callbacks register this
 * object as the BiometricApi handler and keep the current activity, its lifecycle, a keyguard
 * manager and a capability checker. authenticate turns a call away while another prompt is
 * running, when no usable host activity is attached, or when neither a screen lock nor a weak
 * biometric is available. Otherwise it builds an Authenticator and a PromptController and suspends
 * until the kind-0 ResultCallback delivers an AuthResult. The inProgress flag is shared by
 * authenticate, cancelAuthentication and that callback: it is set just before the prompt starts,
 * and the callback clears it with a compare-and-set.
 */
package biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import capability.AuthCapabilityChecker;

import fragments.FragmentRegistry;
import fragments.HostActivity;
import fragments.PromptController;

import injection.ActivityProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.concurrent.atomic.AtomicBoolean;

import prompt.PromptFragment;

public final class BiometricPromptPlugin implements FlutterPlugin, ActivityAware, BiometricApi {
    /**
     * Set on attach and reattach and cleared on either detach; authenticate treats null as no
     * activity.
     */
    public Activity activity;
    /**
     * Authenticator of the running prompt; cancelAuthentication clears it, but the result callback
     * does not.
     */
    public Authenticator authenticator;
    public KeyguardManager keyguardManager;
    public Lifecycle lifecycle;
    /**
     * Stays null until an activity is attached, and then both capability checks in authenticate
     * count as failed, so a call without a secure keyguard returns NO_CREDENTIALS.
     */
    public AuthCapabilityChecker capabilityChecker = null;
    /**
     * True from the moment authenticate starts a prompt until the first result reaches the kind-0
     * callback, which flips it back so that a second result cannot resume the same continuation.
     */
    public final AtomicBoolean inProgress = new AtomicBoolean(false);

    /**
     * Returns false only if an exception is thrown while cancelling; with nothing in progress it
     * does nothing and returns true. It leaves inProgress set, and in the code here only the
     * kind-0 callback clears it, so new calls are refused until the prompt reports a result.
     */
    public final boolean cancelAuthentication() {
        try {
            if (this.inProgress.get()) {
                Authenticator authenticator = this.authenticator;
                if (authenticator != null) {
                    PromptController controller = authenticator.prompt;
                    if (controller != null) {
                        FragmentRegistry fragmentManager = controller.fragmentManager;
                        if (fragmentManager == null) {
                            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
                        } else {
                            // The fragment is looked up by the tag that the androidx biometric
                            // library gives its own fragment.
                            PromptFragment fragment = (PromptFragment) fragmentManager.findByTag("androidx.biometric.BiometricFragment");
                            if (fragment == null) {
                                Log.e("BiometricPromptCompat", "Unable to cancel authentication. BiometricFragment not found.");
                            } else {
                                fragment.cancel(3);
                            }
                        }
                    }
                    // The controller reference is dropped even when the fragment manager or the
                    // fragment could not be found.
                    authenticator.prompt = null;
                }
                this.authenticator = null;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an AuthResult directly for each early rejection, or otherwise whatever the
     * continuation yields. The checks run in order, so a call made while a prompt is running
     * reports ALREADY_IN_PROGRESS even if the activity is gone.
     */
    public final Object authenticate(PromptInfo promptInfo, CryptoInfo cryptoInfo, AuthContinuation continuation) throws Throwable {
        boolean allowCredentials;
        Activity activity = this.activity;
        if (this.inProgress.get()) {
            return new AuthResult(AuthError.ALREADY_IN_PROGRESS, null);
        }
        if (activity == null || activity.isFinishing()) {
            return new AuthResult(AuthError.NO_ACTIVITY, null);
        }
        if (!(activity instanceof HostActivity)) {
            return new AuthResult(AuthError.NOT_FRAGMENT_ACTIVITY, null);
        }
        KeyguardManager keyguardManager = this.keyguardManager;
        boolean hasCredentials = true;
        // A secure keyguard is enough on its own; otherwise a weak biometric must be usable. For
        // example, no screen lock and no enrolled fingerprint gives a non-success code, so
        // hasCredentials is false.
        if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
            AuthCapabilityChecker checker = this.capabilityChecker;
            hasCredentials = checker != null && checker.canAuthenticate(Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
        }
        if (!hasCredentials) {
            return new AuthResult(AuthError.NO_CREDENTIALS, null);
        }
        // Set only after every rejection path has returned, so a rejected call never leaves the
        // flag set.
        this.inProgress.set(true);
        // Device credentials are only offered when not restricted to biometrics.
        if (promptInfo.biometricOnly) {
            allowCredentials = false;
        } else {
            // Before Android 11 a secure keyguard alone decides whether device credentials are
            // offered; from Android 11 on, the DEVICE_CREDENTIAL capability check decides.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                allowCredentials = keyguardManager != null && keyguardManager.isDeviceSecure();
            } else {
                AuthCapabilityChecker capabilities = this.capabilityChecker;
                allowCredentials = capabilities != null && capabilities.canAuthenticate(Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS;
            }
        }
        // Wrapped in a one-shot continuation so the result from callback kind 0 can arrive either
        // before getOrThrow below, which then returns it directly, or after, while suspended.
        kotlin.coroutines.SafeContinuation safeContinuation = new kotlin.coroutines.SafeContinuation(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation));
        // The callback captures this plugin so that it can clear inProgress before it resumes the
        // caller.
        ResultCallback safeCallback = new ResultCallback(0, this, safeContinuation);
        HostActivity hostActivity = (HostActivity) activity;
        Lifecycle lifecycle = this.lifecycle;
        Authenticator authenticator = new Authenticator(lifecycle, hostActivity, promptInfo, cryptoInfo, safeCallback, allowCredentials);
        this.authenticator = authenticator;
        // The authenticator observes the lifecycle given by Flutter when there is one; otherwise
        // it is registered for activity lifecycle callbacks on the application.
        if (lifecycle != null) {
            lifecycle.addObserver(authenticator);
        } else {
            hostActivity.getApplication().registerActivityLifecycleCallbacks(authenticator);
        }
        PromptController controller = new PromptController(hostActivity, authenticator.executor, authenticator);
        authenticator.prompt = controller;
        controller.authenticate(authenticator.promptSettings);
        return safeContinuation.getOrThrow();
    }

    @Override // ActivityAware
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Activity activity = binding.getActivity();
        if (activity != null) {
            this.activity = activity;
            // Rebuilt for each newly attached activity; when the binding has no activity, the
            // previous checker and keyguard manager are kept.
            this.capabilityChecker = new AuthCapabilityChecker(new ActivityProvider(activity, 4));
            this.keyguardManager = (KeyguardManager) activity.getBaseContext().getSystemService(Context.KEYGUARD_SERVICE);
        }
        // The lifecycle is taken even when the activity is null, and the cast expects the binding
        // to hand out Flutter's HiddenLifecycleReference.
        this.lifecycle = ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle();
    }

    @Override // FlutterPlugin
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // Registers this object as the handler for BiometricApi messages on the engine's
        // messenger.
        BiometricApiRegistrar.setUp(BiometricApi.Companion, messenger, this);
    }

    @Override // ActivityAware
    public final void onDetachedFromActivity() {
        // Only the activity and the lifecycle are cleared; the checker and keyguard manager keep
        // pointing at the old activity until the next attach replaces them.
        this.lifecycle = null;
        this.activity = null;
    }

    @Override // ActivityAware
    public final void onDetachedFromActivityForConfigChanges() {
        // Same as a full detach; onReattachedToActivityForConfigChanges restores both from the new
        // binding.
        this.lifecycle = null;
        this.activity = null;
    }

    @Override // FlutterPlugin
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // Passing null removes this object as the handler on the messenger.
        BiometricApiRegistrar.setUp(BiometricApi.Companion, messenger, null);
    }

    @Override // ActivityAware
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Activity activity = binding.getActivity();
        if (activity != null) {
            this.activity = activity;
            this.capabilityChecker = new AuthCapabilityChecker(new ActivityProvider(activity, 4));
            this.keyguardManager = (KeyguardManager) activity.getBaseContext().getSystemService(Context.KEYGUARD_SERVICE);
        }
        this.lifecycle = ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle();
    }
}
