/*
 * Separates a refused UDP transport in SETUP from other RtspPlaybackException failures.
 */
package rtsp;

/** The server refused the UDP transport of a SETUP. */
public final class UdpTransportException extends RtspPlaybackException {
    public UdpTransportException(String message) {
        super(message);
    }
}
