/*
 * Stores an RTSP message's headers as an immutable multimap copied from a HeaderBuilder, and looks
 * them up case-insensitively by mapping each name to one canonical spelling. Known RTSP headers
 * keep their usual capitalisation and other names become lower case. Lookups therefore find only
 * values stored under that same canonical form.
 */
package rtsp;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

import java.util.Locale;

import builders.HeaderBuilder;

/** The headers of an RTSP message. */
public final class RtspHeaderSet {
    private static final String[] KNOWN_NAMES = {"Accept", "Authorization", "Content-Base", "Content-Length",
            "Content-Type", "CSeq", "Location", "Public", "Range", "RTP-Info", "Session", "Transport", "User-Agent",
            "WWW-Authenticate"};

    public final ImmutableListMultimap<String, String> multimap;

    public RtspHeaderSet(HeaderBuilder builder) {
        ImmutableListMultimap.Builder<String, String> map = ImmutableListMultimap.builder();
        // putAll for each name keeps every value of a repeated header in order.
        builder.headers.forEach(map::putAll);
        multimap = map.build();
    }

    /** The first value of the header, named in any case; null when it is absent. */
    public String firstValue(String name) {
        // For example, "cseq" and "CSEQ" both become "CSeq", while "X-Foo" becomes "x-foo".
        ImmutableList<String> values = multimap.get(canonicalName(name));
        return values.isEmpty() ? null : values.get(0);
    }

    /** The usual spelling of a known header, in whatever case it comes; other names in lower case. */
    public static String canonicalName(String name) {
        // A linear scan over the fourteen known names; the first case-insensitive match wins.
        for (String known : KNOWN_NAMES) {
            if (known.equalsIgnoreCase(name)) {
                return known;
            }
        }
        return name.toLowerCase(Locale.US);
    }
}
