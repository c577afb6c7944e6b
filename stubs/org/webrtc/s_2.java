// Stand-in for an outside class that no registry serves: a pending handler, which keeps the
// provider that it is handed, and the two static calls made of it.
package org.webrtc;

public final class s_2 {
    public Object provider;

    public void handle(Object provider) {
        this.provider = provider;
    }

    public static void i(String message) {
        throw new IllegalStateException(message);
    }

    /** Called where a switch finds no case; returns normally. */
    public static void e() {
    }
}
