/*
 * Accepts surfaces to draw into, one per call.
 */
package outputs;

import android.view.Surface;

/** Renders into the surfaces attached to it. */
public interface SurfaceRenderer {
    void attachSurface(Surface surface);
}
