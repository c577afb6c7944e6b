package surfaces;

/** A request for a surface to draw into. */
public final class SurfaceOrder {
}
