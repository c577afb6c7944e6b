/*
 * Callback that receives each surface request.
 */
package preview;

import surfaces.SurfaceOrder;

public interface SurfaceRequestConsumer {
    void accept(SurfaceOrder request);
}
