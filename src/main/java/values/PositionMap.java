package values;

/** Maps positions in a media stream to offsets. */
public final class PositionMap {
}
