/*
 * An IOException for a failed session request, carrying either a message for a refused request or
 * the cause of an unreadable answer.
 */
package rtsp;

import java.io.IOException;

/** A request of the session failed: the server refused it, or its answer could not be read. */
public class RtspPlaybackException extends IOException {
    public RtspPlaybackException(String message) {
        super(message);
    }

    public RtspPlaybackException(Throwable cause) {
        super(cause);
    }
}
