/*
 * As a sender it numbers, records and writes RTSP requests in that order, and remembers the last
 * one so that it can be resent with authorization.
 */
package common;

import android.net.Uri;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import builders.HeaderBuilder;
import rtsp.PendingRequest;
import rtsp.RtspConnection;
import rtsp.RtspHeaderSet;
import rtsp.RtspMessages;

/**
 * As a connection's sender: number is the next CSeq, payload the last request sent, extra the
 * connection. As a reply: number is the status, payload the headers, extra the body.
 */
public final class Envelope {
    public int number;
    public Object payload;
    public Object extra;

    public Envelope(int number, Object payload, Object extra) {
        this.number = number;
        this.payload = payload;
        this.extra = extra;
    }

    /** A request with the next CSeq, and authorization once a challenge is kept. */
    public PendingRequest buildRequest(int method, String sessionId, ImmutableMap<String, String> headers, Uri uri) {
        RtspConnection connection = (RtspConnection) extra;
        // number++ hands out the current value and then advances: with number 5 this request gets
        // CSeq 5 and the next one gets 6.
        HeaderBuilder builder = new HeaderBuilder(connection.userAgent, sessionId, number++);
        for (String name : headers.keySet()) {
            builder.add(name, headers.get(name));
        }
        // Authorization is added only when both a kept challenge and credentials exist; otherwise
        // the request goes out without it.
        if (connection.authInfo != null && connection.credentials != null) {
            builder.add("Authorization", connection.authInfo.authorization(connection.credentials, method, uri));
        }
        return new PendingRequest(method, new RtspHeaderSet(builder), headers, uri);
    }

    /** Keeps the request under its CSeq until its response comes, and writes it. */
    public void send(PendingRequest request) {
        RtspConnection connection = (RtspConnection) extra;
        // The key is the CSeq parsed back from the built headers, so every request must carry a
        // numeric CSeq or parseInt throws.
        connection.pendingRequests.put(Integer.parseInt(request.headers.firstValue("CSeq")), request);
        // Kept so that resendWithAuth can rebuild it.
        payload = request;
        ImmutableList.Builder<String> lines = ImmutableList.builderWithExpectedSize(8);
        lines.add(RtspMessages.methodName(request.method) + " " + request.uri + " RTSP/1.0");
        ImmutableListMultimap<String, String> headers = request.headers.multimap;
        for (String name : headers.keySet()) {
            for (String value : headers.get(name)) {
                lines.add(name + ": " + value);
            }
        }
        // Two empty entries close the message after the headers.
        lines.add("").add("");
        connection.writer.write(lines.build());
    }

    /** Sends the last request again, under a new CSeq, with authorization from the kept challenge. */
    public void resendWithAuth() {
        // Requires an earlier send; only method, extra headers and URI are reused, so CSeq and
        // Authorization are rebuilt and the connection's current session id is used.
        PendingRequest last = (PendingRequest) payload;
        send(buildRequest(last.method, ((RtspConnection) extra).sessionId, last.extraHeaders, last.uri));
    }
}
