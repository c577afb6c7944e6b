/*
 * Each run sends an OPTIONS request (method 4) carrying the connection's session id and URI, then
 * reposts itself on the main-looper handler after intervalMs. Once it has been posted, it repeats
 * until its callbacks are removed from handler.
 */
package rtsp;

import android.os.Handler;
import android.os.Looper;

import com.google.common.collect.ImmutableMap;

/** Keeps a playing session alive: an OPTIONS request every interval, on the main looper. */
public final class KeepAliveTimer implements Runnable {
    public boolean started;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final RtspConnection connection;
    private final long intervalMs;

    public KeepAliveTimer(RtspConnection connection, long intervalMs) {
        this.connection = connection;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        connection.sender.send(connection.sender.buildRequest(4, connection.sessionId,
                ImmutableMap.of(), connection.uri));
        handler.postDelayed(this, intervalMs);
    }
}
