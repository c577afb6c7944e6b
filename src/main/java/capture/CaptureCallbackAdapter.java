/*
 * Wraps a camera capture callback, held fixed from construction.
 */
package capture;

import android.hardware.camera2.CameraCaptureSession;

/** Passes capture callbacks on to its delegate. */
public final class CaptureCallbackAdapter {
    public final CameraCaptureSession.CaptureCallback delegate;

    public CaptureCallbackAdapter(CameraCaptureSession.CaptureCallback delegate) {
        this.delegate = delegate;
    }
}
