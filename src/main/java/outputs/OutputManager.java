/*
 * Pairs a renderer and an executor with a map from each output to its surface, keyed by the
 * output's equals and hashCode.
 */
package outputs;

import android.view.Surface;

import java.util.HashMap;
import java.util.concurrent.Executor;

/** The outputs a renderer draws into, with the surface each gave it. */
public final class OutputManager {
    public final Executor executor;
    public final SurfaceRenderer renderer;
    public final HashMap<SurfaceOutput, Surface> surfaces = new HashMap<>();

    public OutputManager(Executor executor, SurfaceRenderer renderer) {
        this.executor = executor;
        this.renderer = renderer;
    }
}
