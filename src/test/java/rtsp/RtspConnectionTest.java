package rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import app.task.TaskRunnable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import listeners.SessionListener;
import parsing.ParseFailure;
import responses.ResponseDispatcher;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtspConnectionTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final List<String> failures = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private final List<Object> started = new ArrayList<>();
    private final SessionListener listener = new SessionListener() {
        @Override
        public void onRequestFailed(String message, Throwable error) {
            failures.add(message);
            errors.add(error);
        }

        @Override
        public void onPlaybackStarted(long startUs, List<?> rtpInfo) {
            started.add(startUs);
            started.add(rtpInfo);
        }
    };
    private RtspConnection connection = connect("rtsp://example.test/stream");

    private RtspConnection connect(String uri) {
        return new RtspConnection(Uri.parse(uri), listener, listener, output);
    }

    private void receive(String... lines) {
        new TaskRunnable(5, new ResponseDispatcher(1, connection, null), ImmutableList.copyOf(lines)).run();
    }

    private String written() {
        String text = output.toString();
        output.reset();
        return text;
    }

    /** Sends a request as the connection does, with the given headers. */
    private void send(int method, ImmutableMap<String, String> headers) {
        connection.sender.send(connection.sender.buildRequest(method, null, headers, connection.uri));
        written();
    }

    @Test
    public void exchangeFromStartToPlaying() {
        connection.start();
        assertTrue(written().startsWith("OPTIONS rtsp://example.test/stream RTSP/1.0\r\n"));
        receive("RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS, DESCRIBE, SETUP, PLAY", "");
        String describe = written();
        assertTrue(describe, describe.startsWith("DESCRIBE rtsp://example.test/stream RTSP/1.0\r\n"));
        assertTrue(describe, describe.contains("\r\nCSeq: 1\r\n") && describe.contains("\r\nAccept: application/sdp\r\n"));
        assertTrue(describe, describe.endsWith("\r\n\r\n"));
        receive("RTSP/1.0 200 OK", "cseq: 1", "Content-Base: rtsp://example.test/stream/", "", "v=0", "s=Stream",
                "m=video 0 RTP/AVP 96", "a=control:trackID=1", "m=audio 0 RTP/AVP 97", "a=control:trackID=2");
        assertTrue(written().startsWith("SETUP rtsp://example.test/stream/trackID=1 RTSP/1.0\r\n"));
        receive("RTSP/1.0 200 OK", "CSeq: 2", "Session: abc;timeout=30", "Transport: RTP/AVP;unicast", "");
        assertEquals(1, connection.state);
        String second = written();
        assertTrue(second, second.startsWith("SETUP rtsp://example.test/stream/trackID=2 RTSP/1.0\r\n") && second.contains("\r\nSession: abc\r\n"));
        receive("RTSP/1.0 200 OK", "CSeq: 3", "Session: abc", "Transport: RTP/AVP;unicast", "");
        String play = written();
        assertTrue(play, play.startsWith("PLAY rtsp://example.test/stream RTSP/1.0\r\n") && play.contains("\r\nRange: npt=0.000-\r\n"));
        receive("RTSP/1.0 200 OK", "CSeq: 4", "Range: npt=1.5-", "RTP-Info: url=trackID=1;seq=1,url=rtsp://example.test/stream/trackID=2;seq=5", "");
        assertEquals(2, connection.state);
        assertEquals(1_500_000L, started.get(0));
        List<?> rtpInfo = (List<?>) started.get(1);
        assertEquals("rtsp://example.test/stream/trackID=1", ((ImmutableMap<?, ?>) rtpInfo.get(0)).get("url"));
        assertEquals("5", ((ImmutableMap<?, ?>) rtpInfo.get(1)).get("seq"));
        assertEquals(List.of(), failures);
        assertTrue(connection.keepAlive.started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(written().startsWith("OPTIONS rtsp://example.test/stream RTSP/1.0\r\n"));
        send(6, ImmutableMap.of());
        receive("RTSP/1.0 200 OK", "CSeq: 6", "Range: npt=1.005-", "");
        assertEquals(1_005_000L, started.get(2));
    }

    @Test
    public void unauthorizedIsRetriedOnceWithCredentials() {
        connection = connect("rtsp://user:pass@example.test/stream");
        connection.start();
        written();
        receive("RTSP/1.0 401 Unauthorized", "CSeq: 0", "WWW-Authenticate: Basic realm=\"r\"",
                "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\", opaque=\"o\"", "");
        // MD5 of "user:r:pass", then "n", then MD5 of "OPTIONS:" and the request URI (RFC 2617).
        assertTrue(written().contains("\r\nAuthorization: Digest username=\"user\", realm=\"r\", nonce=\"n\", "
                + "uri=\"rtsp://user:pass@example.test/stream\", response=\"815ae71fc38d72222103aa1154d3dd2d\", opaque=\"o\"\r\n"));
        receive("RTSP/1.0 401 Unauthorized", "CSeq: 1", "WWW-Authenticate: Basic realm=\"r\"", "");
        assertEquals(List.of("OPTIONS 401"), failures);
    }

    @Test
    public void errorAnswersAreReported() {
        connection.start();
        receive("RTSP/1.0 401 Unauthorized", "CSeq: 0", "WWW-Authenticate: Basic realm=\"r\"", "");
        send(10, ImmutableMap.of("Transport", "RTP/AVP;unicast;client_port=5-6"));
        receive("RTSP/1.0 461 Unsupported Transport", "CSeq: 1", "");
        assertTrue(errors.get(1) instanceof UdpTransportException);
        receive("RTSP/1.0 200 OK", "CSeq: 99", "");
        send(4, ImmutableMap.of());
        receive("RTSP/1.0 200 OK", "CSeq: 2", "Public: OPTIONS, SETUP", "");
        send(2, ImmutableMap.of());
        receive("RTSP/1.0 200 OK", "CSeq: 3", "", "no sdp");
        assertTrue(errors.get(3).getCause() instanceof ParseFailure);
        assertEquals(List.of("OPTIONS 401", "SETUP 461", "DESCRIBE not supported."), failures.subList(0, 3));
    }

    @Test
    public void redirectsFollowTheLocation() {
        connection.state = 0;
        send(10, ImmutableMap.of("Transport", "RTP/AVP;unicast;client_port=5-6"));
        receive("RTSP/1.0 301 Moved Permanently", "CSeq: 0", "");
        assertEquals(List.of("Redirection without new location."), failures);
        assertEquals(0, connection.state);
        send(2, ImmutableMap.of());
        receive("RTSP/1.0 302 Found", "CSeq: 1", "Location: rtsp://other:secret@example.test/moved", "");
        assertTrue(written().startsWith("DESCRIBE rtsp://other:secret@example.test/moved RTSP/1.0\r\n"));
        assertEquals("secret", connection.credentials.password);
    }

    @Test
    public void serverRequestIsAnsweredWith405() {
        connection.start();
        written();
        receive("GET_PARAMETER rtsp://example.test/stream RTSP/1.0", "CSeq: 9", "");
        String reply = written();
        assertTrue(reply, reply.startsWith("RTSP/1.0 405 Method Not Allowed\r\n") && reply.contains("\r\nCSeq: 9\r\n"));
        assertEquals(10, connection.sender.number);
    }
}
