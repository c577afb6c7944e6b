/*
 * Holds the client-side state of one RTSP session and drives its setup. start sends OPTIONS, and
 * continueSetup polls tracks to send one SETUP per described track and then PLAY. Requests are
 * built and sent through sender, and LineWriter writes message lines to the server's output
 * stream, reporting write failures to listener.onRequestFailed.
 */
package rtsp;

import android.net.Uri;
import android.util.SparseArray;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;

import common.Envelope;
import listeners.SessionListener;
import media.MediaUtil;

/**
 * The client side of an RTSP session. state is -1 before start, 0 once started, 1 once set up and
 * 2 while playing.
 */
public final class RtspConnection {
    public Uri uri;
    public final String userAgent = MediaUtil.deviceInfo;
    public Credentials credentials;
    public AuthInfo authInfo;
    public boolean authRetried;
    public String sessionId;
    public int state = -1;
    /**
     * Matches the 60000 ms that parseSessionHeader gives when a Session header has no timeout.
     */
    public long timeoutMs = 60000;
    public KeepAliveTimer keepAlive;
    public long pendingSeekPositionUs = -9223372036854775807L;
    public final SessionListener listener;
    public final SessionListener playbackListener;
    /**
     * Built around this connection; start, continueSetup and KeepAliveTimer all build and send
     * their requests through it.
     */
    public final Envelope sender = new Envelope(0, null, this);
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    public final LineWriter writer;
    /** The described tracks not set up yet. */
    public final ArrayDeque<Uri> tracks = new ArrayDeque<>();

    public RtspConnection(Uri uri, SessionListener listener, SessionListener playbackListener, OutputStream output) {
        this.uri = uri;
        // Null when the URI has no user info or the user info has no colon.
        this.credentials = RtspMessages.parseCredentials(uri);
        this.listener = listener;
        this.playbackListener = playbackListener;
        this.writer = new LineWriter(this, output);
    }

    /** Asks the server for its methods; the answers lead on to DESCRIBE, SETUP and PLAY. */
    public void start() {
        state = 0;
        // Method 4 is OPTIONS; no session exists yet, so the session id is null.
        sender.send(sender.buildRequest(4, null, ImmutableMap.of(), uri));
    }

    /** SETUP for the next described track; PLAY from the start when none is left. */
    public void continueSetup() {
        // poll returns null on an empty deque, which selects PLAY.
        Uri track = tracks.poll();
        if (track == null) {
            // Method 6 is PLAY, from time zero, sent to the session URI rather than to a track.
            sender.send(sender.buildRequest(6, sessionId, ImmutableMap.of("Range", "npt=0.000-"), uri));
        } else {
            // Ports count down as tracks are used. With three tracks, the first SETUP leaves two
            // queued and asks for 50004-50005, then 50002-50003, then 50000-50001. Each track gets
            // an even RTP port and the odd port above it.
            int port = 50000 + 2 * tracks.size();
            String transport = "RTP/AVP;unicast;client_port=" + port + "-" + (port + 1);
            // Method 10 is SETUP, sent to the track's own URI.
            sender.send(sender.buildRequest(10, sessionId, ImmutableMap.of("Transport", transport), track));
        }
    }

    public static void reportError(RtspConnection connection, IOException error) {
        // The exception's message and the exception itself both go to listener, not
        // playbackListener.
        connection.listener.onRequestFailed(error.getMessage(), error);
    }

    /** Writes each message's lines to the server; a failed write is reported. */
    public static final class LineWriter {
        private final RtspConnection connection;
        private final OutputStream output;

        LineWriter(RtspConnection connection, OutputStream output) {
            this.connection = connection;
            this.output = output;
        }

        public void write(List<String> lines) {
            try {
                // Joiner puts CRLF only between lines and none after the last one.
                output.write(Joiner.on(RtspMessages.lineSeparator).join(lines).getBytes(StandardCharsets.UTF_8));
                // Flushing makes the message leave at once instead of waiting in a buffer.
                output.flush();
            } catch (IOException e) {
                // Errors are reported rather than thrown, so callers of write never see an
                // IOException.
                reportError(connection, e);
            }
        }
    }
}
