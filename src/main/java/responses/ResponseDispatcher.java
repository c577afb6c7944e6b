/*
 * Handles two RTSP responses for a connection: a DESCRIBE answer turns each media section into a
 * track URI and continues setup, and a PAUSE answer moves the state back and may issue the pending
 * seek.
 */
package responses;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;

import rtsp.RtspConnection;
import rtsp.RtspHeaderSet;
import rtsp.RtspMessages;
import rtsp.SdpSection;

/**
 * Kind 1: the message processor of the connection in client. Kind 2: a DESCRIBE answer, its
 * headers in client and its session description's sections in detail.
 */
public final class ResponseDispatcher {
    public final int kind;
    public final Object client;
    public final Object detail;

    public ResponseDispatcher(int kind, Object client, Object detail) {
        this.kind = kind;
        this.client = client;
        this.detail = detail;
    }

    /** Keeps the described tracks, below Content-Base when it is given, then sets the first up. */
    @SuppressWarnings("unchecked")
    public void onDescribeResponse(ResponseDispatcher describe) {
        RtspConnection connection = (RtspConnection) client;
        String base = ((RtspHeaderSet) describe.client).firstValue("Content-Base");
        Uri baseUri = base == null ? connection.uri : Uri.parse(base);
        ImmutableList<SdpSection> sections = (ImmutableList<SdpSection>) describe.detail;
        // The loop starts at the second section, so the first section's attributes are never read;
        // an empty list makes subList throw.
        for (SdpSection media : sections.subList(1, sections.size())) {
            String control = media.attributes.get("control");
            // A section without a control attribute uses the base URI itself.
            connection.tracks.add(control == null ? baseUri : RtspMessages.resolveUri(baseUri, control));
        }
        connection.continueSetup();
    }

    /** Playing (2) goes back to set up (1); a pending seek then plays from there. */
    public void onPauseResponse() {
        RtspConnection connection = (RtspConnection) client;
        // Throws IllegalStateException if the connection is not playing.
        Preconditions.checkState(connection.state == 2);
        connection.state = 1;
        if (connection.pendingSeekPositionUs != -9223372036854775807L) {
            // Locale.US keeps the decimal point: 1500000 µs becomes "npt=1.500-", an open range
            // from that point.
            String range = String.format(Locale.US, "npt=%.3f-", connection.pendingSeekPositionUs / 1e6);
            // The state stays at 1 here; the request is built with the current session id and the
            // connection URI.
            connection.sender.send(connection.sender.buildRequest(6, connection.sessionId,
                    ImmutableMap.of("Range", range), connection.uri));
        }
    }
}
