/*
 * Holds the static helpers for RTSP messages. They match status and request lines, convert methods
 * between names and the numbers 1 to 12, and read Public, Session, WWW-Authenticate and URI
 * user-info values into the types the connection uses. Malformed header values raise
 * ParseFailure.malformed with the offending text, while an unknown method name raises
 * IllegalArgumentException.
 */
package rtsp;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parsing.ParseFailure;
import values.TimedValue;

/** The parts of RTSP messages: their first lines, methods and header values. */
public final class RtspMessages {
    /**
     * Group 1 is the status code, and the reason phrase after a space is optional.
     */
    public static final Pattern statusLinePattern = Pattern.compile("RTSP/1\\.0 (\\d+)(?: .*)?");
    /**
     * Group 1 is the method name and group 2 the request URI, which may contain no spaces.
     */
    public static final Pattern requestLinePattern = Pattern.compile("([A-Z_]+) (\\S+) RTSP/1\\.0");
    public static final String lineSeparator = "\r\n";

    /**
     * Group 1 is the session id, made of word characters and $ - . +; group 2 is the optional
     * timeout in seconds, after ';' and at most one space.
     */
    private static final Pattern SESSION = Pattern.compile("([\\w$\\-.+]+)(?:;\\s?timeout=(\\d+))?");
    private static final Pattern CHALLENGE = Pattern.compile("(Basic|Digest) (.+)", Pattern.CASE_INSENSITIVE);
    /**
     * Only quoted values are read, so find skips unquoted parameters such as algorithm=MD5.
     */
    private static final Pattern CHALLENGE_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    /**
     * The order fixes the numbers as index plus one: OPTIONS is 4, PLAY 6 and SETUP 10.
     */
    private static final String[] METHODS = {"ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY",
            "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"};

    private RtspMessages() {
    }

    /** Methods are numbered from 1, ANNOUNCE, to 12, TEARDOWN. */
    public static String methodName(int method) {
        // A number outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        return METHODS[method - 1];
    }

    public static int parseMethod(String name) {
        // The match is case-sensitive, so "options" is unknown.
        int index = Arrays.asList(METHODS).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown RTSP method: " + name);
        }
        return index + 1;
    }

    /** The methods a Public header lists; none for no header. */
    public static ImmutableList<Integer> parsePublicMethods(String header) {
        ImmutableList.Builder<Integer> methods = ImmutableList.builderWithExpectedSize(METHODS.length);
        if (header != null) {
            for (String name : header.split(",")) {
                // Names are trimmed, so "OPTIONS, DESCRIBE" works; one unknown name aborts the
                // whole list with IllegalArgumentException.
                methods.add(parseMethod(name.trim()));
            }
        }
        return methods.build();
    }

    /** The session id, and its timeout in milliseconds: 60000 when the header gives none. */
    public static TimedValue parseSessionHeader(String header) throws ParseFailure {
        Matcher matcher = SESSION.matcher(header);
        if (!matcher.matches()) {
            throw ParseFailure.malformed("Invalid Session header: " + header, null);
        }
        String timeout = matcher.group(2);
        // Timeout seconds become milliseconds: "12345678;timeout=30" gives id 12345678 and 30000.
        return new TimedValue(matcher.group(1), timeout == null ? 60000 : Long.parseLong(timeout) * 1000);
    }

    public static AuthInfo parseAuthChallenge(String header) throws ParseFailure {
        Matcher matcher = CHALLENGE.matcher(header.trim());
        if (!matcher.matches()) {
            throw ParseFailure.malformed("Invalid WWW-Authenticate header: " + header, null);
        }
        HashMap<String, String> parameters = new HashMap<>();
        Matcher parameter = CHALLENGE_PARAMETER.matcher(matcher.group(2));
        while (parameter.find()) {
            // Names are lower-cased so that Realm= and realm= both count, and a repeated name
            // keeps its last value.
            parameters.put(parameter.group(1).toLowerCase(Locale.US), parameter.group(2));
        }
        // Anything not Basic is Digest, since the pattern admits only those two schemes, in any
        // case.
        int scheme = matcher.group(1).equalsIgnoreCase("Basic") ? 1 : 2;
        // Basic needs a realm; Digest needs both a realm and a nonce.
        if (!parameters.containsKey("realm") || (scheme == 2 && !parameters.containsKey("nonce"))) {
            throw ParseFailure.malformed("Incomplete WWW-Authenticate header: " + header, null);
        }
        // A missing nonce or opaque becomes an empty string, which AuthInfo.authorization relies
        // on for opaque.
        return new AuthInfo(scheme, parameters.get("realm"), parameters.getOrDefault("nonce", ""),
                parameters.getOrDefault("opaque", ""));
    }

    /** The user name and password in the URI's user info, or null. */
    public static Credentials parseCredentials(Uri uri) {
        String userInfo = uri.getUserInfo();
        // Without a colon there is no password, so no credentials are returned at all.
        if (userInfo == null || !userInfo.contains(":")) {
            return null;
        }
        // Limit 2 lets the password keep later colons: "user:pa:ss" gives password "pa:ss".
        String[] parts = userInfo.split(":", 2);
        return new Credentials(parts[0], parts[1]);
    }

    /** An absolute reference as it is; a relative one below base. */
    public static Uri resolveUri(Uri base, String reference) {
        Uri uri = Uri.parse(reference);
        return uri.isAbsolute() ? uri : Uri.withAppendedPath(base, reference);
    }
}
