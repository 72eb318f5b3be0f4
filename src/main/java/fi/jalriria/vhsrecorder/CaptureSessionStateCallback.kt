/*
 * Responds to a camera capture session being configured by starting a repeating preview request
 * that streams frames into the given surface. It then hands the session to the activity and has it
 * recompute the preview matrices. A failed configuration throws instead of retrying.
 */
package fi.jalriria.vhsrecorder

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.util.Log
import android.view.Surface

class CaptureSessionStateCallback(
    private val surface: Surface,
    private val texture: SurfaceTexture,
    private val device: CameraDevice,
    private val activity: MainActivity
) : CameraCaptureSession.StateCallback() {

    override fun onConfigured(session: CameraCaptureSession) {
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "onConfigured")
        }

        // Uses the preview template with continuous autofocus, automatic exposure and automatic
        // antibanding. The target surface is the one the session was created with in
        // startCameraCapture.
        val captureRequestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(surface)

            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO)
        }

        session.setRepeatingRequest(captureRequestBuilder.build(), null, null)

        activity.captureSession = session
        activity.updatePreviewSize()
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        throw IllegalStateException("onConfigure Failed")
    }
}
