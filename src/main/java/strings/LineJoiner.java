package strings;

/** Joins lines with a separator. */
public final class LineJoiner {
    private final String separator;

    /** The int picks the joiner's variant in the original; there is one here. */
    public LineJoiner(String separator, int variant) {
        this.separator = separator;
    }

    public String join(Iterable<? extends CharSequence> lines) {
        return String.join(separator, lines);
    }
}
