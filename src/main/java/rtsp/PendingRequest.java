package rtsp;

import android.net.Uri;

import frozen.FrozenMap;

/** A request sent and waiting for its response; extraHeaders are those its sender added. */
public final class PendingRequest {
    public final int method;
    public final RtspHeaderSet headers;
    public final FrozenMap<String, String> extraHeaders;
    public final Uri uri;

    public PendingRequest(int method, RtspHeaderSet headers, FrozenMap<String, String> extraHeaders, Uri uri) {
        this.method = method;
        this.headers = headers;
        this.extraHeaders = extraHeaders;
        this.uri = uri;
    }
}
