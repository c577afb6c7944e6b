/*
 * Carries the manager and the output whose surface the callback concerns; all fields are fixed at
 * construction.
 */
package callbacks;

import outputs.OutputManager;
import outputs.SurfaceOutput;

/** What an output calls back about its surface, picked by kind. */
public final class SurfaceCallback {
    public final int kind;
    public final OutputManager manager;
    public final SurfaceOutput output;

    public SurfaceCallback(int kind, OutputManager manager, SurfaceOutput output) {
        this.kind = kind;
        this.manager = manager;
        this.output = output;
    }
}
