/*
 * Turns an SDP body into sections: a session section that must begin with the line v=0, then a new
 * section at each m= line. Lines are split on LF or CRLF and blank lines are skipped. Every other
 * line must be a single lowercase letter, '=', and a value. Only a= lines are kept, as attributes
 * of the current section; other line types are checked and then dropped.
 */
package rtsp;

import com.google.common.collect.ImmutableList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parsing.ParseFailure;

/** Parses a session description (RFC 4566). */
public final class SdpParser {
    private static final Pattern LINE = Pattern.compile("([a-z])=\\s?(.*)");

    private SdpParser() {
    }

    /** The session section first, then one section for each "m=" line, with their "a=" attributes. */
    public static ImmutableList<SdpSection> parseSdp(String body) throws ParseFailure {
        ImmutableList.Builder<SdpSection> sections = ImmutableList.builderWithExpectedSize(3);
        SdpSection section = null;
        for (String line : body.split("\r?\n")) {
            if (line.isEmpty()) {
                continue;
            }
            Matcher matcher = LINE.matcher(line);
            if (!matcher.matches()) {
                throw ParseFailure.malformed("Malformed SDP line: " + line, null);
            }
            String type = matcher.group(1);
            String value = matcher.group(2);
            // The first non-empty line opens the session section and must be exactly "v=0"; "v= 0"
            // matches LINE but is rejected here.
            if (section == null) {
                if (!line.equals("v=0")) {
                    throw ParseFailure.malformed("SDP does not start with v=0: " + line, null);
                }
                section = new SdpSection(null);
                sections.add(section);
            } else if (type.equals("m")) {
                section = new SdpSection(value);
                sections.add(section);
            } else if (type.equals("a")) {
                String[] attribute = value.split(":", 2);
                // An attribute without a colon, such as a=recvonly, gets an empty value, and a
                // repeated name keeps its last value.
                section.attributes.put(attribute[0], attribute.length == 2 ? attribute[1] : "");
            }
        }
        // Still null only when the body had no non-empty line.
        if (section == null) {
            throw ParseFailure.malformed("Empty SDP", null);
        }
        return sections.build();
    }
}
