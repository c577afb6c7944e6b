/*
 * Splits an RTP-Info header into one parameter map per stream. Entries are separated by commas,
 * and the parameters inside an entry by semicolons, each written as name=value. Every entry must
 * have a url, which is rewritten as an absolute URI against the session URI. Each map keeps its
 * parameters in header order.
 */
package rtsp;

import android.net.Uri;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;

import parsing.ParseFailure;

public final class RtpInfoParser {
    private RtpInfoParser() {
    }

    /**
     * One map for each stream of an RTP-Info header, its parameters by name ("url", "seq",
     * "rtptime"); a relative url is resolved against the session URI.
     */
    public static ImmutableList<ImmutableMap<String, String>> parseRtpInfo(Uri uri, String header) throws ParseFailure {
        ImmutableList.Builder<ImmutableMap<String, String>> entries = ImmutableList.builderWithExpectedSize(2);
        for (String entry : header.split(",")) {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            for (String parameter : entry.split(";")) {
                String[] nameValue = parameter.trim().split("=", 2);
                if (nameValue.length != 2) {
                    throw ParseFailure.malformed("Invalid RTP-Info parameter: " + parameter, null);
                }
                // A name repeated within one entry keeps its last value.
                parameters.put(nameValue[0], nameValue[1]);
            }
            String url = parameters.get("url");
            if (url == null) {
                throw ParseFailure.malformed("RTP-Info entry without url: " + entry, null);
            }
            // Putting an existing key keeps url at its original position in the LinkedHashMap.
            parameters.put("url", RtspMessages.resolveUri(uri, url).toString());
            entries.add(ImmutableMap.copyOf(parameters));
        }
        return entries.build();
    }
}
