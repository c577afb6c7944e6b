package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.Looper;

import biometric.BiometricPromptPlugin;
import biometric.CryptoInfo;
import biometric.PromptInfo;
import fragments.HostActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.BinaryMessenger;
import prompt.PromptFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Attaches the biometric plug-in to the engine and a host activity on a secure device, sends
 * authenticate with the title -Dtitle, acts as the user by -Duser=succeed|cancel|error and prints
 * the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricExample {
    @Test
    public void run() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(host.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        BinaryMessenger messenger = new BinaryMessenger();
        BiometricPromptPlugin plugin = new BiometricPromptPlugin();
        plugin.onAttachedToEngine(new FlutterPluginBinding(host.getApplicationContext(), messenger));
        plugin.onAttachedToActivity(new ActivityPluginBinding(host, new HiddenLifecycleReference(host.getLifecycle())));
        PromptInfo promptInfo = new PromptInfo(System.getProperty("title", "Sign in"), false);
        messenger.send("biometric.BiometricApi.authenticate", List.of(promptInfo, new CryptoInfo()),
                reply -> System.out.println("authenticate -> " + reply));
        PromptFragment prompt = (PromptFragment) host.fragments.findByTag(PromptFragment.TAG);
        System.out.println("prompt shows \"" + prompt.settings.title + "\"");
        String user = System.getProperty("user", "succeed");
        if (user.equals("succeed")) {
            prompt.callback.onAuthenticationSucceeded();
        } else if (user.equals("cancel")) {
            prompt.cancel(10);
        } else {
            prompt.callback.onAuthenticationError(7, "Too many attempts. Try again later.");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
