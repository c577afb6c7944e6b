/*
 * An output that builds its surface from an executor and a callback to report through.
 */
package outputs;

import android.view.Surface;

import java.util.concurrent.Executor;

import callbacks.SurfaceCallback;

/** An output that draws into a surface it creates. */
public interface SurfaceOutput {
    Surface createSurface(Executor executor, SurfaceCallback callback);
}
