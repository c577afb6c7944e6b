/*
 * Reads the start time from an RTSP Range header given in normal play time and converts seconds to
 * milliseconds. defaultRange starts at zero.
 */
package rtsp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parsing.ParseFailure;

/** The start of a Range header's normal play time. */
public final class PlaybackRange {
    public static final PlaybackRange defaultRange = new PlaybackRange(0);
    /**
     * Accepts a start of "now" or decimal seconds, then a dash with optional single spaces, then
     * an optional end that is matched but never read.
     */
    private static final Pattern NPT = Pattern.compile("npt=(now|[\\d.]+)\\s?-\\s?([\\d.]+)?");

    public final long startMs;

    public PlaybackRange(long startMs) {
        this.startMs = startMs;
    }

    /** "npt=now-" starts at 0. */
    public static PlaybackRange fromHeader(String header) throws ParseFailure {
        Matcher matcher = NPT.matcher(header.trim());
        if (!matcher.matches()) {
            throw ParseFailure.malformed("Invalid Range header: " + header, null);
        }
        String start = matcher.group(1);
        // Seconds are scaled and rounded, so "npt=12.5-30" gives 12500.
        return new PlaybackRange(start.equals("now") ? 0 : Math.round(Double.parseDouble(start) * 1000));
    }
}
