// Stand-in for the Flutter engine's activity binding, as the biometric plug-in sees it.
package activityaware;

public interface ActivityBinding {
}
