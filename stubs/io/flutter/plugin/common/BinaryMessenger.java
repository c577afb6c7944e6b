// Stand-in for the Flutter engine's BinaryMessenger: the engine's messenger under its Flutter name.
package io.flutter.plugin.common;

public class BinaryMessenger extends messaging.Messenger {
}
