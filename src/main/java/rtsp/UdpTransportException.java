package rtsp;

/** The server refused the UDP transport of a SETUP. */
public final class UdpTransportException extends androidx.datastore.preferences.protobuf.l_2 {
    public UdpTransportException(String message) {
        super(message);
    }
}
