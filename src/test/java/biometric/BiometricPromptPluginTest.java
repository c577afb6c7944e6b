package biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import fragments.HostActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.BinaryMessenger;
import prompt.PromptFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class BiometricPromptPluginTest {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
    private final FlutterPluginBinding engine = new FlutterPluginBinding(host.get().getApplicationContext(), messenger);
    private final ActivityPluginBinding binding = new ActivityPluginBinding(host.get(), new HiddenLifecycleReference(host.get().getLifecycle()));
    private final BiometricPromptPlugin plugin = new BiometricPromptPlugin();
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void attach() {
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(binding);
        shadowOf(plugin.keyguardManager).setIsDeviceSecure(true);
    }

    private void authenticate() {
        messenger.send("biometric.BiometricApi.authenticate", List.of(new PromptInfo("Sign in", true), new CryptoInfo()), replies::add);
    }

    private AuthError lastError() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((AuthResult) replies.get(replies.size() - 1)).error;
    }

    private PromptFragment prompt() {
        return (PromptFragment) host.get().fragments.findByTag("androidx.biometric.BiometricFragment");
    }

    @Test
    public void successAnswersTheWaitingCaller() {
        authenticate();
        assertEquals(List.of(), replies);
        assertEquals("Sign in", prompt().settings.title);
        assertEquals(255, prompt().settings.allowedAuthenticators);
        prompt().callback.onAuthenticationFailed();
        assertEquals(List.of(), replies);
        prompt().callback.onAuthenticationSucceeded();
        assertNull(lastError());
        assertEquals(false, plugin.inProgress.get());
    }

    @Test
    public void earlyAnswers() {
        plugin.onDetachedFromActivity();
        authenticate();
        assertEquals(AuthError.NO_ACTIVITY, lastError());
        plugin.activity = Robolectric.buildActivity(Activity.class).setup().get();
        authenticate();
        assertEquals(AuthError.NOT_FRAGMENT_ACTIVITY, lastError());
        plugin.onReattachedToActivityForConfigChanges(binding);
        shadowOf(plugin.keyguardManager).setIsDeviceSecure(false);
        ((ShadowBiometricManager) Shadow.extract(host.get().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        authenticate();
        assertEquals(AuthError.NO_CREDENTIALS, lastError());
        shadowOf(plugin.keyguardManager).setIsDeviceSecure(true);
        authenticate();
        authenticate();
        assertEquals(AuthError.ALREADY_IN_PROGRESS, lastError());
    }

    @Test
    public void cancelAnswersTheWaitingCallerAndLetsTheNextThrough() {
        authenticate();
        messenger.send("biometric.BiometricApi.cancelAuthentication", null, replies::add);
        assertEquals(true, replies.get(0));
        assertEquals(AuthError.PROMPT_ERROR, lastError());
        assertEquals("canceled", ((AuthResult) replies.get(1)).errorMessage);
        authenticate();
        prompt().callback.onAuthenticationSucceeded();
        assertNull(lastError());
    }

    @Test
    public void hostStoppingCancelsThePrompt() {
        authenticate();
        host.pause().stop();
        assertEquals(AuthError.PROMPT_ERROR, lastError());
        assertNull(prompt());
    }

    @Test
    public void detachFromEngineRemovesBothChannelsAndReattachRestoresThem() {
        plugin.onDetachedFromEngine(engine);
        authenticate();
        messenger.send("biometric.BiometricApi.cancelAuthentication", null, replies::add);
        assertEquals(2, replies.size());
        assertNull(replies.get(0));
        plugin.onAttachedToEngine(engine);
        authenticate();
        prompt().callback.onAuthenticationError(7, "Too many attempts");
        assertEquals(AuthError.PROMPT_ERROR, lastError());
    }
}
