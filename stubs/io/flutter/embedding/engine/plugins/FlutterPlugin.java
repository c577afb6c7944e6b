// Stand-in for the Flutter engine's FlutterPlugin and its binding. The binding is the engine
// binding of the other plug-ins too, so one engine stand-in attaches every plug-in.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding extends plugin.EngineBinding {
        private final Context applicationContext;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger messenger) {
            super(messenger);
            this.applicationContext = applicationContext;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return (BinaryMessenger) messenger;
        }
    }
}
