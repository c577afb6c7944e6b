/*
 * Accumulates headers into a name-to-values map kept in first-added order.
 */
package builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rtsp.RtspHeaderSet;

/** Collects RTSP headers, under their usual names, each with its values in order. */
public final class HeaderBuilder {
    public final LinkedHashMap<String, List<String>> headers = new LinkedHashMap<>();

    /** An empty builder; the arguments are a size hint, unused here. */
    public HeaderBuilder(int expectedSize, boolean unused) {
    }

    /** The headers every request and reply carries. */
    public HeaderBuilder(String userAgent, String sessionId, int cseq) {
        // The standard headers go first, in this order.
        add("User-Agent", userAgent);
        add("CSeq", String.valueOf(cseq));
        if (sessionId != null) {
            add("Session", sessionId);
        }
    }

    public HeaderBuilder add(String name, String value) {
        // Trimming means " CSeq " and "CSeq" land under one key; the list is made on first use and
        // appended to after that.
        headers.computeIfAbsent(RtspHeaderSet.canonicalName(name.trim()), key -> new ArrayList<>()).add(value.trim());
        return this;
    }

    /** "Name: value" lines; a line without a colon is skipped. */
    public HeaderBuilder addLines(List<String> lines) {
        for (String line : lines) {
            // The limit of 2 splits at the first colon only: "Session: abc:1" gives name "Session"
            // and value "abc:1" after trimming.
            String[] parts = line.split(":", 2);
            if (parts.length == 2) {
                add(parts[0], parts[1]);
            }
        }
        return this;
    }
}
