package rtsp;

import java.util.LinkedHashMap;
import java.util.Locale;

import builders.HeaderBuilder;
import frozen.FrozenList;
import frozen.FrozenMap;
import frozen.FrozenMultimap;

/** The headers of an RTSP message. */
public final class RtspHeaderSet {
    private static final String[] KNOWN_NAMES = {"Accept", "Authorization", "Content-Base", "Content-Length",
            "Content-Type", "CSeq", "Location", "Public", "Range", "RTP-Info", "Session", "Transport", "User-Agent",
            "WWW-Authenticate"};

    public final FrozenMultimap multimap;

    public RtspHeaderSet(HeaderBuilder builder) {
        LinkedHashMap<String, FrozenList<String>> map = new LinkedHashMap<>();
        builder.headers.forEach((name, values) -> map.put(name, FrozenList.copyOf(values)));
        multimap = new FrozenMultimap(new FrozenMap<>(map));
    }

    /** The first value of the header, named in any case; null when it is absent. */
    public String firstValue(String name) {
        FrozenList<String> values = multimap.valuesFor(canonicalName(name));
        return values.isEmpty() ? null : values.get(0);
    }

    /** The usual spelling of a known header, in whatever case it comes; other names in lower case. */
    public static String canonicalName(String name) {
        for (String known : KNOWN_NAMES) {
            if (known.equalsIgnoreCase(name)) {
                return known;
            }
        }
        return name.toLowerCase(Locale.US);
    }
}
