/*
 * Callbacks for a failed request with its error, and for playback start with its time and RTP
 * info.
 */
package listeners;

import java.util.List;

/** Told what an RTSP connection does: a request that failed, and playback that started. */
public interface SessionListener {
    void onRequestFailed(String message, Throwable error);

    void onPlaybackStarted(long startUs, List<?> rtpInfo);
}
