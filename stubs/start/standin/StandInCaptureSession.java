/*
 * Stand-in for the phone's camera, on top of Robolectric's capture session (which accepts a repeating
 * request and sends nothing): it keeps the surfaces that the repeating request streams to, so that
 * StandInPhone.cameraFrame() can deliver a frame to them.
 */
package standin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

import java.util.Collection;
import java.util.Collections;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class StandInCaptureSession extends ShadowCameraCaptureSessionImpl {

    static volatile Collection<Surface> streamTargets = Collections.emptyList();

    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) throws android.hardware.camera2.CameraAccessException {
        streamTargets = request.getTargets();
        return super.setRepeatingRequest(request, callback, handler);
    }

    @Implementation
    @Override
    protected void close() {
        streamTargets = Collections.emptyList();
        super.close();
    }

    static void reset() {
        streamTargets = Collections.emptyList();
    }
}
