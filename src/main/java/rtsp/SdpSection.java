/*
 * Holds one SDP section: media is the text after m=, or null for the session part, and attributes
 * keep the a= lines in order.
 */
package rtsp;

import java.util.LinkedHashMap;

/** A section of a session description: the session's own (media null), or one media's. */
public final class SdpSection {
    public final String media;
    public final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

    public SdpSection(String media) {
        this.media = media;
    }
}
