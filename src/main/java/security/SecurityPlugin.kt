/*
 * Answers Flutter method calls about the Android device with checks that read files, installed
 * packages, settings, system properties, displays and the screen recording state. The same handler
 * is registered on six channels at attach time, and each call is dispatched by method name to a
 * check that returns a boolean or, for the comprehensive check, a map. Three monitor loops run as
 * runnables on the main-thread handler, and each one posts a fresh copy of itself for the next
 * tick while its shared atomic flag stays set. A start call therefore sets the flag before
 * posting, and a stop call only clears it, so the loop ends at its next tick. The screenshot loop
 * raises screenshotDetected, which detectScreenshot reads and clears, and the recording loop
 * overwrites screenRecording on every tick.
 */
package security

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Display
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

/** Flutter plugin that adds security detection to your Flutter app. */
class SecurityPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Only the first of the six channels is kept in this field, so detach clears the handler of
     * that one channel only.
     */
    lateinit var channel : MethodChannel
    /**
     * Set from the application context in onAttachedToEngine; every check reads it, so a call made
     * before attach throws on the uninitialized lateinit.
     */
    lateinit var context: Context
    /**
     * Bound to the main looper, so every monitor tick, including its file and system-service
     * checks, runs on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * These fields are static, so plugin instances attached to separate engines share detection
     * results, monitor gates and the screenshot timestamp.
     */
    companion object {
        // Thread safe monitoring flags, shared by all plugin instances
        val screenshotDetected = AtomicBoolean(false)
        // Reset to false by both start and stop, and otherwise written only by the recording loop;
        // isScreenRecording only reads it.
        val screenRecording = AtomicBoolean(false)
        // One flag for each monitor loop. A stop call ends only its own loop at its next tick,
        // and a start call keeps alive that loop's chains that are still pending.
        val monitoring = AtomicBoolean(false)
        val screenshotMonitoring = AtomicBoolean(false)
        val recordingMonitoring = AtomicBoolean(false)

        // Time of the last screenshot file hit; file checks are skipped for an interval after it
        var lastScreenshotCheckTime = 0L
        // Example: after a hit at 50000, any scan before 51000 returns false without listing a
        // directory. Because lastScreenshotCheckTime starts at 0, the first scan is never skipped.
        val screenshotCheckIntervalMs = 1000L
    }

    /**
     * The same handler serves every channel name, so a method behaves the same whichever channel
     * carries it, and any unknown name gets notImplemented.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // All channels share this handler
        val messenger = binding.binaryMessenger

        channel = MethodChannel(messenger, "security_detection")
        channel.setMethodCallHandler(this)

        MethodChannel(messenger, "native_security").setMethodCallHandler(this)
        MethodChannel(messenger, "screenshot_detection").setMethodCallHandler(this)
        MethodChannel(messenger, "screen_recording_detection").setMethodCallHandler(this)
        MethodChannel(messenger, "external_display_detection").setMethodCallHandler(this)
        MethodChannel(messenger, "secure_display").setMethodCallHandler(this)

        context = binding.applicationContext
    }

    /**
     * Every branch replies exactly once. The checks run synchronously inside the call, so a slow
     * file, process or package scan delays the reply.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            // SCREEN RECORDING PROTECTION

            "setPreventScreenRecording" -> {
                val enabled = call.argument<Boolean>("enabled")
                result.success(true)
            }

            "isScreenRecording" -> {
                result.success(screenRecording.get())
            }

            "startRecordingMonitoring" -> {
                // The flag must be set before posting, because the runnable returns at once when
                // its flag is false. Clearing screenRecording stops a value from an earlier
                // session being reported before the first tick, one second later.
                recordingMonitoring.set(true)
                screenRecording.set(false)

                // Each start posts a new chain. Two starts without a stop between them leave two
                // chains running on the same flag, and both keep ticking until stop is called.
                handler.postDelayed(
                    MonitorRunnable(this, MonitorRunnable.MONITOR_RECORDING),
                    1000
                )
                result.success(true)
            }

            "stopRecordingMonitoring" -> {
                // The posted runnable is not removed. It ends when it sees the cleared flag on its
                // next run, but a start that comes before that run sets the flag again and keeps
                // the old chain alive.
                recordingMonitoring.set(false)
                screenRecording.set(false)
                result.success(true)
            }

            // SCREENSHOT PROTECTION

            "setPreventScreenshot" -> {
                val enabled = call.argument<Boolean>("enabled")
                result.success(true)
            }

            "setBlockScreenCapture" -> {
                val enabled = call.argument<Boolean>("enabled")
                result.success(true)
            }

            "detectScreenshot" -> {
                // The flag is read and then cleared, so each detection reaches one caller. Later
                // calls return false until the loop records another hit.
                val detected = screenshotDetected.get()
                result.success(detected)
                screenshotDetected.set(false)
            }

            "startScreenshotMonitoring" -> {
                screenshotMonitoring.set(true)
                screenshotDetected.set(false)

                // The first tick comes after 500 ms, the same period the loop then reposts at.
                handler.postDelayed(
                    MonitorRunnable(this, MonitorRunnable.MONITOR_SCREENSHOT),
                    500
                )
                result.success(true)
            }

            "stopScreenshotMonitoring" -> {
                screenshotMonitoring.set(false)
                screenshotDetected.set(false)
                result.success(true)
            }

            "checkScreenshotFiles" -> {
                // Ignores screenshotMonitoring but shares lastScreenshotCheckTime with the loop,
                // so a hit found here also sets the window that the loop's next scans use.
                result.success(detectScreenshotFiles())
            }

            // GENERAL MONITORING

            "startMonitoring" -> {
                monitoring.set(true)

                // This loop runs no check. It only reposts itself every 2000 ms while monitoring
                // is true.
                handler.postDelayed(
                    MonitorRunnable(this, MonitorRunnable.MONITOR_POWER_VOLUME),
                    2000
                )
                result.success(true)
            }

            "stopMonitoring" -> {
                monitoring.set(false)
                result.success(true)
            }

            // EXTERNAL DISPLAY DETECTION

            "checkExternalDisplay" -> {
                // The check short-circuits: casting packages are looked up only when
                // detectExternalDisplay finds nothing.
                val hasExternal = detectExternalDisplay() || detectCasting()
                result.success(hasExternal)
            }

            "checkHDMIConnection" -> {
                result.success(detectExternalDisplay())
            }

            "checkWirelessDisplay" -> {
                result.success(detectCasting())
            }

            "checkAndroidDisplayManager" -> {
                val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                var virtualDisplayCount = 0
                for (display in displayManager.displays) {
                    // The match is case-sensitive, so a name containing "Virtual" counts but one
                    // containing only "virtual" does not. The count is only compared with zero.
                    if (display.name.contains("Virtual") || display.name.contains("Recorder")) {
                        virtualDisplayCount++
                    }
                }
                result.success(virtualDisplayCount > 0)
            }

            "checkAndroidMediaProjection" -> {
                result.success(checkMediaProjection())
            }

            // ROOT & JAILBREAK DETECTION

            "isJailbroken" -> {
                // iOS only - return false for Android
                result.success(false)
            }

            "isRooted" -> {
                result.success(detectRoot())
            }

            "isDebugMode" -> {
                result.success(detectDebugMode())
            }

            "isAdbEnabled" -> {
                result.success(detectAdb())
            }

            "hasDeveloperOptions" -> {
                // A missing setting falls back to the default 0 and so reads as not enabled.
                val enabled = Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                    0
                ) != 0
                result.success(enabled)
            }
            // SCREEN MIRRORING & CASTING

            "isScreenMirroring" -> {
                result.success(detectScreenMirroring())
            }

            "checkCasting" -> {
                result.success(detectCasting())
            }

            // MOCK LOCATION DETECTION

            "checkMockLocation" -> {
                // Mock location is not checked on Android
                result.success(false)
            }

            "checkDeveloperOptions" -> {
                // Reads the same setting, with the same default, as hasDeveloperOptions.
                val enabled = Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                    0
                ) != 0
                result.success(enabled)
            }

            // SECURITY METRICS

            "getLastVolumePress" -> {
                // Both metrics reply with the constant 0L.
                result.success(0L)
            }

            "getLastPowerPress" -> {
                result.success(0L)
            }
            // APP LIFECYCLE

            "setHideFromRecents" -> {
                val hide = call.argument<Boolean>("enabled")
                result.success(true)
            }

            "setSecureWindow" -> {
                val secure = call.argument<Boolean>("enabled")
                result.success(true)
            }

            "checkInstallSource" -> {
                // The reply is true when the installer is unknown, could not be read, or is not
                // one of the accepted prefixes.
                result.success(checkInstallSource())
            }

            // ROOTED DEVICE ADDITIONAL CHECKS

            "checkSystemProps" -> {
                result.success(detectSystemProps())
            }

            // SECURITY METRICS

            "isDeviceRooted" -> {
                result.success(detectRoot())
            }

            "isDeviceJailbroken" -> {
                // iOS only - return false for Android
                result.success(false)
            }

            "isDeviceSecure" -> {
                // Check various security indicators
                val isSecure = !detectRoot() && !detectAdb()
                result.success(isSecure)
            }

            "checkCyrment" -> {
                result.success(false)
            }

            // INSTRUMENTATION & EMULATOR DETECTION

            "checkForFrida" -> {
                result.success(detectFrida())
            }

            "checkForXposed" -> {
                result.success(detectXposed())
            }

            "isEmulator" -> {
                // A single matching field is enough. The sdk test ignores case and matches
                // anywhere in PRODUCT, so "sdk_gphone64" would match.
                val isEmulator = Build.FINGERPRINT.startsWith("generic") ||
                        Build.FINGERPRINT.startsWith("unknown") ||
                        Build.MODEL.contains("Emulator", ignoreCase = true) ||
                        Build.MODEL.contains("Android SDK built for", ignoreCase = true) ||
                        Build.MANUFACTURER.contains("Genymotion", ignoreCase = true) ||
                        Build.HARDWARE.contains("goldfish", ignoreCase = true) ||
                        Build.HARDWARE.contains("ranchu", ignoreCase = true) ||
                        Build.PRODUCT.contains("sdk", ignoreCase = true)
                result.success(isEmulator)
            }

            "performComprehensiveCheck" -> {
                // Result:
                // - bool integrityValid
                // - List<Map> threats (keys: threatType, description, severity, details)
                // - Map securityChecks with the outcome of every check
                val threats = mutableListOf<Map<String, Any>>()
                // Unlike isDeviceSecure, every check runs here and records its outcome, even after
                // a threat has been found.
                val securityChecks = mutableMapOf<String, Any>()

                // Root / jailbreak
                val rooted = detectRoot()
                securityChecks["isRooted"] = rooted
                if (rooted) {
                    threats.add(mapOf(
                        "threatType" to "rootJailbreak",
                        "description" to "Device is rooted",
                        "severity" to 0.95,
                        "details" to mapOf("method" to "binaryCheck")
                    ))
                }

                val debugMode = detectDebugMode()
                securityChecks["isDebugMode"] = debugMode
                if (debugMode) {
                    threats.add(mapOf(
                        "threatType" to "debugMode",
                        "description" to "Debug mode is enabled",
                        "severity" to 0.7,
                        "details" to mapOf("method" to "appFlags")
                    ))
                }

                val adb = detectAdb()
                securityChecks["isAdbEnabled"] = adb
                if (adb) {
                    threats.add(mapOf(
                        "threatType" to "adbEnabled",
                        "description" to "ADB is enabled",
                        "severity" to 0.85,
                        "details" to mapOf("method" to "settingsCheck")
                    ))
                }

                val mirroring = detectScreenMirroring()
                securityChecks["isScreenMirroring"] = mirroring
                if (mirroring) {
                    threats.add(mapOf(
                        "threatType" to "screenMirroring",
                        "description" to "Screen mirroring detected",
                        "severity" to 0.9,
                        "details" to mapOf("method" to "displayCheck")
                    ))
                }

                // The same combination as checkExternalDisplay, with casting looked up only when
                // no extra display is found.
                val externalDisplay = detectExternalDisplay() || detectCasting()
                securityChecks["hasExternalDisplay"] = externalDisplay
                if (externalDisplay) {
                    threats.add(mapOf(
                        "threatType" to "externalDisplay",
                        "description" to "External display detected",
                        "severity" to 0.85,
                        "details" to mapOf("method" to "displayCheck")
                    ))
                }

                val frida = detectFrida()
                securityChecks["hasFrida"] = frida
                if (frida) {
                    threats.add(mapOf(
                        "threatType" to "fridaDetected",
                        "description" to "Frida instrumentation detected",
                        "severity" to 0.95,
                        "details" to mapOf("method" to "fileCheck")
                    ))
                }

                val xposed = detectXposed()
                securityChecks["hasXposed"] = xposed
                if (xposed) {
                    threats.add(mapOf(
                        "threatType" to "xposedDetected",
                        "description" to "Xposed framework detected",
                        "severity" to 0.9,
                        "details" to mapOf("method" to "fileCheck")
                    ))
                }

                // Mock location is not checked
                securityChecks["isMockLocation"] = false

                val installSourceOk = checkInstallSource()
                // Stores checkInstallSource's value, which is true when the install looks
                // suspicious, under the name installSourceOk.
                securityChecks["suspiciousInstall"] = installSourceOk
                if (installSourceOk) {
                    threats.add(mapOf(
                        "threatType" to "suspiciousInstall",
                        "description" to "App may be sideloaded",
                        "severity" to 0.6,
                        "details" to mapOf("method" to "installerCheck")
                    ))
                }

                // Severities are never combined. One threat of any severity, such as the 0.6
                // suspicious install alone, makes integrityValid false.
                val integrityValid = threats.isEmpty()

                // The reply holds only booleans, doubles, strings, lists and maps, which the
                // standard method codec can encode.
                result.success(mapOf(
                    "integrityValid" to integrityValid,
                    "threats" to threats,
                    "securityChecks" to securityChecks
                ))
            }

            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // The flags are shared, so this also ends chains posted by any other plugin instance at
        // their next run.
        monitoring.set(false)
        screenshotMonitoring.set(false)
        recordingMonitoring.set(false)
        // Drops every runnable still queued on this instance's handler, so this instance's chains
        // stop now rather than at their next tick.
        handler.removeCallbacksAndMessages(null)
    }

    // MONITORING RUNNABLE

    private class MonitorRunnable(
        private val plugin: SecurityPlugin,
        private val type: Int
    ) : Runnable {
        companion object {
            const val MONITOR_SCREENSHOT = 0
            const val MONITOR_RECORDING = 1
            const val MONITOR_POWER_VOLUME = 2
        }

        // The flag of this loop's own monitor
        private val flag = when (type) {
            MONITOR_SCREENSHOT -> screenshotMonitoring
            MONITOR_RECORDING -> recordingMonitoring
            else -> monitoring
        }

        /**
         * Each tick posts a new MonitorRunnable rather than reposting itself. The flag test at the
         * top is the only thing that ends the screenshot and general chains.
         */
        override fun run() {
            if (!flag.get()) return

            when (type) {
                MONITOR_SCREENSHOT -> {
                    // Check for screenshot files
                    if (plugin.detectScreenshotFiles()) {
                        // The loop only ever sets this flag to true. It is cleared by
                        // detectScreenshot and by the start and stop calls.
                        screenshotDetected.set(true)
                    }
                    // Continue monitoring
                    plugin.handler.postDelayed(
                        MonitorRunnable(plugin, type),
                        500
                    )
                }

                MONITOR_RECORDING -> {
                    // Check screen recording status periodically
                    val isRecording = plugin.checkMediaProjection()
                    screenRecording.set(isRecording)

                    // Continue monitoring if still enabled
                    if (flag.get()) {
                        plugin.handler.postDelayed(
                            MonitorRunnable(plugin, type),
                            2000
                        )
                    }
                }

                MONITOR_POWER_VOLUME -> {
                    // Continue monitoring
                    plugin.handler.postDelayed(
                        MonitorRunnable(plugin, type),
                        2000
                    )
                }
            }
        }
    }

    // SCREENSHOT DETECTION

    fun detectScreenshotFiles(): Boolean {
        // A hit stamps lastScreenshotCheckTime with the scan time, and misses never stamp it. Only
        // a file modified after the last hit counts, so one screenshot is reported once.
        val now = System.currentTimeMillis()
        if (now - lastScreenshotCheckTime < screenshotCheckIntervalMs) {
            return false
        }

        // Fixed paths under primary external storage. A directory that does not exist is skipped.
        val screenshotPaths = arrayOf(
            // Standard Android screenshot locations
            "/sdcard/Pictures/Screenshots",
            "/sdcard/dcim/Screenshots",
            "/storage/emulated/0/Pictures/Screenshots",
            "/storage/emulated/0/DCIM/Screenshots"
        )

        for (path in screenshotPaths) {
            val dir = File(path)
            if (dir.exists()) {
                val files = dir.listFiles()
                // listFiles returns null when the path cannot be listed, so a directory the app is
                // not allowed to read counts as holding no screenshot.
                if (files != null) {
                    // Example: at now=100000 with no hit since 40000, the threshold is 40000, so
                    // any file modified after that counts, whatever its type.
                    val recentThreshold = maxOf(now - 60000, lastScreenshotCheckTime) // 60 seconds window

                    for (file in files) {
                        if (file.lastModified() > recentThreshold) {
                            // The stamp is the scan's start time. Example: after a hit at 100000,
                            // a scan at 100500 is skipped by the interval. A scan at 101200 uses
                            // max(41200, 100000) = 100000 as its threshold, so only files modified
                            // after the hit count.
                            lastScreenshotCheckTime = now
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    // EXTERNAL DISPLAY DETECTION

    fun detectExternalDisplay(): Boolean {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // The default display is one entry in this array, so any second entry, such as a
        // presentation or virtual display, counts as external.
        val displays = displayManager.displays

        // External display detection logic
        if (displays.size > 1) {
            return true
        }

        // Also check HDMI connection
        return try {
            // An unset property comes back as null and fails the comparison. Reflection errors are
            // caught below and give false.
            val hdmiState = systemProperty("sys.hdmi.state")
            hdmiState == "1"
        } catch (e: Exception) {
            false
        }
    }

    fun detectCasting(): Boolean {
        val castingPackages = arrayOf(
            "com.google.android.apps.chromecastapp",
            "com.mirrorlink.android.tvc"
        )

        val pm = context.packageManager
        for (pkg in castingPackages) {
            try {
                // A package is looked up with flags 0. If the first package found is disabled, the
                // method returns false without looking at the packages after it.
                val info = pm.getPackageInfo(pkg, 0)
                // The first installed package decides the result
                return info.applicationInfo?.enabled == true
            } catch (e: PackageManager.NameNotFoundException) {
                // Package not found, continue
            }
        }
        return false
    }

    fun detectAdb(): Boolean {
        // ADB setting
        val adbEnabled = Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0)
        if (adbEnabled == 1) return true

        // ADB process
        return try {
            // Any exception from starting the command or reading its output, for example a missing
            // binary, gives false.
            val process = Runtime.getRuntime().exec("adb devices")
            val reader = BufferedReader(InputStreamReader(process.inputStream))

            val output = reader.readText()
            reader.close()

            output.contains("device") && !output.contains("recovery")
        } catch (e: Exception) {
            false
        }
    }

    fun detectDebugMode(): Boolean {
        // Set when this app's own build is marked debuggable, so the property checks below run
        // only for non-debuggable builds.
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true
        }

        val debugProps = arrayOf(
            "android.testkey",
            "android.debug",
            "android.usb.config"
        )

        for (prop in debugProps) {
            try {
                val value = systemProperty(prop)
                // The match is a case-sensitive substring test. For example, a usb config of
                // "mtp,adb" does not contain "debug" and is not counted.
                if (value != null && value.contains("debug")) {
                    return true
                }
            } catch (e: Exception) {
                // Property not accessible, continue
            }
        }

        return false
    }

    // MEDIA PROJECTION (Screen Recording)

    fun checkMediaProjection(): Boolean {
        // Any exception, including a failed cast or a missing platform method, turns into false.
        return try {
            val mediaProjectionManager =
                context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

            // From API 35 the window manager tells whether this app's windows are being recorded;
            // older releases have no such call and report false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return false
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val listener = Consumer<Int> {}
            // The add call returns the current state, and the no-op listener is removed straight
            // away, so no callback stays registered. Runnable::run as the executor would run any
            // callback on the calling thread.
            val state = windowManager.addScreenRecordingCallback(Runnable::run, listener)
            windowManager.removeScreenRecordingCallback(listener)
            state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE
        } catch (e: Exception) {
            false
        }
    }

    // ROOT DETECTION

    fun detectRoot(): Boolean {
        // The checks run from cheapest to broadest: fixed files, then packages, then properties,
        // then busybox and which. The first hit returns.
        val rootFiles = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su",
            "/magisk/.core/bin",
            "/system/app/SuperSU",
            "/system/etc/init.d/99SuperSUDaemon",
            "/system/bin/.ext/.su"
        )

        for (file in rootFiles) {
            if (File(file).exists()) {
                return true
            }
        }

        // Check for root management apps
        val rootPackages = arrayOf(
            "com.noshufou.android.su",
            "com.thirdparty.superuser",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.topjohnwu.magisk",
            "com.topjohnwu.magisk:core",
            "com.kingroot.kinguser",
            "com.smedial.copyuninstaller",
            "com.zachsponge.visibilitytoggle",
            "com.ramdroid.app.quasar"
        )

        // Only NameNotFoundException is caught. Any other failure from the package manager reaches
        // onMethodCall.
        val pm = context.packageManager
        for (pkg in rootPackages) {
            try {
                pm.getPackageInfo(pkg, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                // Package not found, continue
            }
        }

        // Check system properties
        if (detectSystemProps()) {
            return true
        }

        // Check for common root binaries
        return File("/system/xbin/busybox").exists() ||
                File("/system/bin/busybox").exists() ||
                File("/system/xbin/which").exists()
    }

    /**
     * Example: ro.secure "0" counts, ro.debuggable "1" counts and "0" does not, and
     * service.adb.tcp.port counts with any non-empty value, because its name contains adb.
     */
    fun detectSystemProps(): Boolean {
        val dangerousProps = arrayOf(
            "ro.debuggable",
            "ro.secure",
            "service.adb.tcp.port",
            "ro.build.selinux"
        )

        for (prop in dangerousProps) {
            try {
                val value = systemProperty(prop)
                if (value != null) {
                    // Any set property whose name mentions adb counts, and one that mentions debug
                    // when it is "1"
                    if ((prop == "ro.secure" && value == "0") || prop.contains("adb") || (prop.contains("debug") && value == "1")) {
                        return true
                    }
                }
            } catch (e: Exception) {
                // Property not accessible, continue
            }
        }

        return false
    }

    // Android's system properties, which the JVM's System properties never hold; an unset one is
    // null.
    fun systemProperty(name: String): String? {
        // Reflection errors are not caught here. Every caller in this class wraps the call in
        // try/catch. An empty value from get becomes null below.
        val value = Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, name) as String
        return value.ifEmpty { null }
    }

    /**
     * Looks for fixed files under /data/local/tmp first, and scans this process's memory map only
     * when none of them exist.
     */
    fun detectFrida(): Boolean {
        // Check for Frida server
        val fridaFiles = arrayOf(
            "/data/local/tmp/frida",
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server",
            "/data/local/tmp/frida-agent"
        )

        for (file in fridaFiles) {
            if (File(file).exists()) {
                return true
            }
        }

        // Check for loaded frida modules
        return try {
            // /proc/self/maps lists this process's mapped regions one per line. The scan stops at
            // the first line containing "frida", and an unreadable file gives false.
            val reader = BufferedReader(FileReader("/proc/self/maps"))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                if (line?.contains("frida") == true) {
                    reader.close()
                    return true
                }
            }
            reader.close()
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Follows the same order as detectRoot: fixed file paths first, then a package lookup that
     * counts any package found, enabled or not.
     */
    fun detectXposed(): Boolean {
        // Check for Xposed framework
        val xposedFiles = arrayOf(
            "/system/bin/app_process.orig",
            "/system/xbin/app_process",
            "/system/bin/app_process32_xposed",
            "/system/bin/app_process64_xposed",
            "/system/lib/libxposed_art.so",
            "/system/lib/libxposed_dalvik.so",
            "/system/lib/libxposed_art.so"
        )

        for (file in xposedFiles) {
            if (File(file).exists()) {
                return true
            }
        }

        // Check for Xposed installer app
        val xposedPackages = arrayOf(
            "de.robv.android.xposed.installer",
            "de.robv.android.xposed.installer",
            "com.solohsu.xposed.installer"
        )

        val pm = context.packageManager
        for (pkg in xposedPackages) {
            try {
                pm.getPackageInfo(pkg, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                // Package not found, continue
            }
        }

        return false
    }

    fun checkInstallSource(): Boolean {
        val pm = context.packageManager
        try {
            // From API 30 the installer comes from the install source info, and earlier releases
            // use the deprecated installer query.
            val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val info = pm.getInstallSourceInfo(context.packageName)
                info.installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(context.packageName)
            }

            // Installs from the Play Store are not suspicious
            if (installer != null) {
                // Prefix tests, so "com.android.vending" or any name starting with it returns
                // false.
                if (installer.startsWith("com.android.vending") ||
                    installer.startsWith("com.google.android.feedback")) {
                    return false
                }
            }
        } catch (e: Exception) {
            // If the installer can't be determined, treat the install as suspicious
        }
        // Reached for a null installer, any other installer name, or an exception while reading
        // it.
        return true
    }

    /**
     * A display with the presentation flag returns true at once. Otherwise the fallback covers
     * casting and the display count, so this is true whenever checkExternalDisplay would be. For
     * example, two displays with no presentation flag still return true.
     */
    fun detectScreenMirroring(): Boolean {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        for (display in displayManager.displays) {
            if ((display.flags and Display.FLAG_PRESENTATION) != 0) {
                return true
            }
        }

        // Also check for casting apps
        return detectCasting() || detectExternalDisplay()
    }
}
