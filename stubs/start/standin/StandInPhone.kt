/*
 * Stand-in for the phone that the app runs on under Robolectric: two cameras, the app's permissions
 * granted, a Movies folder under external storage, the display's part for the TextureView, and the
 * camera's frames. The GPU and camera streams are StandInEgl, StandInEglExt and StandInCaptureSession.
 */
package standin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Environment
import android.os.Looper
import android.util.Size
import android.view.TextureView
import fi.jalriria.vhsrecorder.MainActivity
import fi.jalriria.vhsrecorder.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File

object StandInPhone {

    val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Back camera "0" and front camera "1", each with a few landscape output sizes.
     */
    fun install(grantPermissions: Boolean = true) {
        val application = RuntimeEnvironment.getApplication()
        StandInEgl.reset()
        StandInCaptureSession.reset()
        if (grantPermissions) {
            shadowOf(application).grantPermissions(*permissions)
        }

        val cameraManager = application.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(cameraManager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, Size(640, 480), Size(1280, 720), Size(1920, 1080)))
        shadowOf(cameraManager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, Size(352, 288), Size(640, 480), Size(1280, 720)))

        // One storage for the whole run, as a phone has: FileProvider keeps the root it first saw.
        val storage = File(System.getProperty("java.io.tmpdir"), "standin-phone-storage")
        File(storage, Environment.DIRECTORY_MOVIES).deleteRecursively()
        File(storage, Environment.DIRECTORY_MOVIES).mkdirs()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
    }

    private fun camera(facing: Int, vararg sizes: Size): CameraCharacteristics {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val streams = StreamConfigurationMapBuilder.newBuilder()
        sizes.forEach { streams.addOutputSize(it) }
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build())
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
        return characteristics
    }

    /**
     * Starts MainActivity as the launcher does, then shows its TextureView and waits until the
     * render thread has set up and the camera streams.
     */
    fun launch(): ActivityController<MainActivity> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        showTextureView(controller.get())
        return controller
    }

    /**
     * The display's part: the TextureView gets its SurfaceTexture and tells its listener.
     */
    fun showTextureView(activity: MainActivity) {
        val textureView = activity.findViewById<TextureView>(R.id.texture_view)
        textureView.setSurfaceTexture(SurfaceTexture(0))
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(textureView.surfaceTexture!!, textureView.width, textureView.height)
        waitForRenderThread(activity)
    }

    /**
     * Runs what the main thread and the render thread have queued, until both are idle.
     */
    fun waitForRenderThread(activity: MainActivity) {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            val deadline = System.currentTimeMillis() + 5000
            while (activity.renderHandler?.looper?.thread?.isAlive != true && activity.cameraDevice != null && System.currentTimeMillis() < deadline) {
                Thread.sleep(5)
            }
            activity.renderHandler?.takeIf { it.looper.thread.isAlive }?.let { shadowOf(it.looper).idle() }
        }
    }

    /**
     * The camera's next frame, into each surface that the repeating request streams to. Only
     * Robolectric's legacy graphics back a Surface on a SurfaceTexture, so this needs them.
     */
    fun cameraFrame(activity: MainActivity) {
        for (surface in StandInCaptureSession.streamTargets) {
            val canvas = surface.lockCanvas(null)
            canvas.drawColor(Color.DKGRAY)
            surface.unlockCanvasAndPost(canvas)
        }
        waitForRenderThread(activity)
    }
}
