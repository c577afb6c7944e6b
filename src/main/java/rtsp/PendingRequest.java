/*
 * Records an RTSP request that is waiting for its answer: its method number, the full headers
 * sent, the extra headers its caller supplied and the target URI. RtspConnection keeps these in
 * pendingRequests.
 */
package rtsp;

import android.net.Uri;

import com.google.common.collect.ImmutableMap;

/** A request sent and waiting for its response; extraHeaders are those its sender added. */
public final class PendingRequest {
    public final int method;
    public final RtspHeaderSet headers;
    public final ImmutableMap<String, String> extraHeaders;
    public final Uri uri;

    public PendingRequest(int method, RtspHeaderSet headers, ImmutableMap<String, String> extraHeaders, Uri uri) {
        this.method = method;
        this.headers = headers;
        this.extraHeaders = extraHeaders;
        this.uri = uri;
    }
}
