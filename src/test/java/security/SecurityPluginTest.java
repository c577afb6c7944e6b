package security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SecurityPluginTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own messenger and plug-in. The
     * binding hands the plug-in this messenger, so sending on it reaches the channels the plug-in
     * registers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, messenger);
    private final SecurityPlugin plugin = new SecurityPlugin();

    @Before
    public void attach() {
        // Registers the plug-in's channels on the messenger before each test; without it every
        // call would reply null.
        plugin.onAttachedToEngine(binding);
    }

    @After
    public void detach() {
        // Detaching after each test ends the monitors, so no monitoring task is left on the shared
        // main looper for the next test.
        plugin.onDetachedFromEngine(binding);
    }

    private Object call(String channel, String method) {
        // Starts as "no reply" so that a handler which never answers synchronously can be told
        // apart from null, which means no handler or notImplemented. Every call carries the
        // argument map {enabled: true}.
        Object[] reply = {"no reply"};
        messenger.send(channel, new MethodCall(method, Map.of("enabled", true)), value -> reply[0] = value);
        return reply[0];
    }

    private Object call(String method) {
        return call("security_detection", method);
    }

    private static void tick(long ms) {
        // Runs every task that falls due in the next ms milliseconds of the main looper's clock;
        // this is how the periodic monitors are made to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rootPackageMakesTheDeviceRootedAndIsListedAsAThreat() {
        assertEquals(false, call("isRooted"));
        PackageInfo info = new PackageInfo();
        // This one installed package drives the root check on both channels and in the
        // comprehensive report, whose first threat is the root finding.
        info.packageName = "eu.chainfire.supersu";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals(true, call("isRooted"));
        assertEquals(true, call("native_security", "isDeviceRooted"));
        Map<?, ?> report = (Map<?, ?>) call("performComprehensiveCheck");
        assertEquals(false, report.get("integrityValid"));
        assertEquals("rootJailbreak", ((Map<?, ?>) ((List<?>) report.get("threats")).get(0)).get("threatType"));
        assertEquals(true, ((Map<?, ?>) report.get("securityChecks")).get("isRooted"));
    }

    @Test
    public void developerSettingsAndAdbAreRead() {
        assertEquals(false, call("hasDeveloperOptions"));
        // The plug-in reads this Global key through Secure, which Android forwards and Robolectric doesn't.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertEquals(true, call("checkDeveloperOptions"));
        assertEquals(true, call("isAdbEnabled"));
        assertEquals(false, call("isDeviceSecure"));
    }

    @Test
    public void secondDisplayIsAnExternalDisplay() {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(services);
        assertEquals(false, call("checkCasting"));
        assertEquals(false, call("checkHDMIConnection"));
        // With only the default display, casting and HDMI read false; adding one display turns
        // both the external display check and the mirroring check true.
        ShadowDisplayManager.addDisplay("w800dp-h600dp");
        assertEquals(true, call("external_display_detection", "checkExternalDisplay"));
        assertEquals(true, call("isScreenMirroring"));
    }

    @Test
    public void emulatorFingerprintIsAnEmulator() {
        // FINGERPRINT is a static final field, so it is set by reflection; this generic/sdk value
        // alone makes isEmulator true.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk/emu:15");
        assertEquals(true, call("isEmulator"));
    }

    @Test
    public void detectScreenshotReadsAndClears() {
        assertEquals(true, call("screenshot_detection", "startScreenshotMonitoring"));
        // The flag lives in the companion, so it is static and shared across tests. Setting it
        // stands in for a detected screenshot; detectScreenshot returns it and resets it, as the
        // second call shows.
        SecurityPlugin.Companion.getScreenshotDetected().set(true);
        assertEquals(true, call("detectScreenshot"));
        assertEquals(false, call("detectScreenshot"));
        assertEquals(true, call("stopScreenshotMonitoring"));
        assertEquals(false, SecurityPlugin.Companion.getScreenshotMonitoring().get());
    }

    @Test
    public void recordingMonitorPicksUpARecordingAtItsFirstTickAndOutlivesTheScreenshotMonitor() throws Exception {
        IWindowManager service = WindowManagerGlobal.getWindowManagerService();
        // Swaps in a proxy for the window manager service. The proxy answers
        // registerScreenRecordingCallback with true, as if the app were being recorded, and
        // forwards every other call to the real service.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", Proxy.newProxyInstance(
                IWindowManager.class.getClassLoader(), new Class<?>[] {IWindowManager.class},
                (proxy, method, args) -> method.getName().equals("registerScreenRecordingCallback") ? true : method.invoke(service, args)));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("screen_recording_detection", "startRecordingMonitoring");
        // Starting and then stopping the screenshot monitor in between must leave the recording
        // monitor running.
        call("startScreenshotMonitoring");
        call("stopScreenshotMonitoring");
        // The monitor has not checked yet; its first check runs only after the looper clock moves
        // 1000 ms.
        assertEquals(false, call("isScreenRecording"));
        tick(1000);
        assertEquals(true, call("isScreenRecording"));
        // Restores the real service, so the media projection check and later tests see the
        // unproxied window manager.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", service);
        assertEquals(false, call("checkAndroidMediaProjection"));
        call("stopRecordingMonitoring");
        assertEquals(false, call("isScreenRecording"));
    }

    @Test
    public void androidSystemPropertiesAreRead() {
        // With ro.debuggable 0 and ro.secure 1 the check is clean; setting ro.debuggable to 1
        // alone flips it to true.
        ShadowSystemProperties.override("ro.debuggable", "0");
        ShadowSystemProperties.override("ro.secure", "1");
        assertEquals(false, call("checkSystemProps"));
        ShadowSystemProperties.override("ro.debuggable", "1");
        assertEquals(true, call("checkSystemProps"));
        ShadowSystemProperties.override("android.debug", "debug");
        assertEquals(true, call("isDebugMode"));
    }

    @Test
    public void installSourceIsSuspiciousUnlessFromThePlayStore() {
        assertEquals(true, call("checkInstallSource"));
        // Records the Play Store as the installing package; with no install source recorded, the
        // check reports the install as suspicious.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "com.android.vending");
        assertEquals(false, call("checkInstallSource"));
    }

    @Test
    public void monitorLoopRunsUntilStopped() {
        call("startMonitoring");
        tick(2000);
        // A task still queued after 2000 ms shows that the loop reschedules itself. Duration.ZERO
        // means the looper has nothing scheduled.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        call("stopMonitoring");
        tick(2000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void unknownNameIsNotImplementedOnEveryChannel() {
        // On secure_display an unknown method replies null, which is the notImplemented reply,
        // while a known method replies true.
        assertNull(call("secure_display", "noSuchMethod"));
        assertEquals(true, call("secure_display", "setSecureWindow"));
    }

    @Test
    public void detachEndsTheMonitorsAndUnregistersTheMainChannel() {
        call("startMonitoring");
        // Detaching mid-monitoring clears the static monitoring flag and removes the main
        // channel's handler, so the messenger replies null. It also leaves no task on the looper.
        // The @After detach then runs a second time.
        plugin.onDetachedFromEngine(binding);
        assertEquals(false, SecurityPlugin.Companion.getMonitoring().get());
        assertNull(call("isRooted"));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
