package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import security.SecurityPlugin;

/**
 * Does the engine's part for the security plug-in: attaches it, sends each name of -Dcalls on
 * -Dchannel and prints the replies. An item wait:MS lets the main looper run MS milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityExample {
    @Test
    public void run() {
        BinaryMessenger messenger = new BinaryMessenger();
        new SecurityPlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        String channel = System.getProperty("channel", "security_detection");
        for (String name : System.getProperty("calls", "isRooted,isEmulator,performComprehensiveCheck").split(",")) {
            if (name.startsWith("wait:")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(name.substring(5))));
                continue;
            }
            messenger.send(channel, new MethodCall(name, Map.of("enabled", true)),
                    reply -> System.out.println(name + " -> " + (reply == null ? "not implemented" : reply)));
        }
    }
}
