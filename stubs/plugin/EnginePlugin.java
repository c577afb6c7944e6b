// Stand-in for the Flutter engine's plug-in interface, under the name the biometric plug-in uses.
package plugin;

public interface EnginePlugin {
    void onAttachedToEngine(EngineBinding binding);

    void onDetachedFromEngine(EngineBinding binding);
}
