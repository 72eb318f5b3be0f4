/*
 * Robolectric tests that launch MainActivity through StandInPhone and check its bound views,
 * camera opening, the renderer's matrices, drawn frames, the settings panel, stored choices and
 * camera swapping. Preferences go through the application's default SharedPreferences under the
 * activity's keys, so a test can seed them before launch or read them after a change.
 */
package fi.jalriria.vhsrecorder

import android.Manifest
import android.preference.PreferenceManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInEgl
import standin.StandInPhone

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        StandInPhone.install()
    }

    /**
     * Reads the activity's private renderer field by reflection, so its public matrices can be
     * checked after layout.
     */
    private fun renderer(activity: MainActivity) =
        MainActivity::class.java.getDeclaredField("renderer").apply { isAccessible = true }.get(activity) as OverlayRenderer

    @Test
    fun startsWithItsViewsBoundAndTheCameraStreaming() {
        val activity = StandInPhone.launch().get()

        assertSame(activity.binding.toolbar, activity.findViewById(R.id.toolbar))
        assertSame(activity.binding.textureView, activity.findViewById(R.id.texture_view))
        assertEquals(View.GONE, activity.binding.grantPermissionsButton.visibility)
        // The settings panel is the spinner's grandparent, and it starts hidden.
        assertEquals(View.GONE, (activity.binding.resolutionSpinner.parent.parent as View).visibility)
        assertEquals("0", activity.cameraDevice!!.id)
        assertTrue(activity.captureSession != null)
    }

    @Test
    fun opensTheCameraAtTheSizeAndRateNearestTheSavedOnes() {
        // Seeds 1100x700 at 25 fps; the asserts below expect 1280x720 at 24, with the size stored
        // in portrait order as 720x1280.
        preferences.edit().putInt("record_preference_width", 1100).putInt("record_preference_height", 700)
            .putInt("record_preference_fps", 25).apply()

        val activity = StandInPhone.launch().get()

        assertEquals("FitSize(720.0x1280.0)", activity.recordingSize.toString())
        assertEquals(24, activity.recordFps)
        assertEquals("1280 720", activity.binding.resolutionSpinner.selectedItem)
        assertEquals("24", activity.binding.fpsSpinner.selectedItem)
    }

    @Test
    fun putsRotationAndFitScalesIntoTheRenderersMatrices() {
        val activity = StandInPhone.launch().get()
        val renderer = renderer(activity)
        // 720x1280 px view, 480x640 recording: fitted 720x960; overlay filled 816x1088 above 192 px
        assertEquals(1f, renderer.projectionMatrix[0], 1e-4f)
        // The recording aspect is 480/640 = 0.75, so fitting into 720x1280 keeps the full width
        // and scales the height by 960/1280 = 0.75.
        assertEquals(0.75f, renderer.projectionMatrix[5], 1e-4f)
        // Width 816/720 ≈ 1.133 and height 1088/1280 = 0.85, so the overlay quad reaches past the
        // left and right edges.
        assertEquals(816f / 720, renderer.fitMatrix[0], 1e-4f)
        assertEquals(1088f / 1280, renderer.fitMatrix[5], 1e-4f)

        // Rotation 1 is Surface.ROTATION_90; updatePreviewSize is then called by hand to rebuild
        // the matrices.
        shadowOf(activity.windowManager.defaultDisplay).setRotation(1)
        activity.updatePreviewSize()

        // turned -90 degrees, then scaled
        assertEquals(0f, renderer.projectionMatrix[0], 1e-4f)
        // android.opengl.Matrix is column-major, so index 1 is the y of the rotated x axis and
        // index 4 the x of the rotated y axis, carrying the 0.75 scale.
        assertEquals(-1f, renderer.projectionMatrix[1], 1e-4f)
        assertEquals(0.75f, renderer.projectionMatrix[4], 1e-4f)
        // The overlay's fit scale does not change with the rotation.
        assertEquals(816f / 720, renderer.fitMatrix[0], 1e-4f)
    }

    @Test
    fun drawsEachCameraFrameOntoThePreview() {
        val activity = StandInPhone.launch().get()

        StandInPhone.cameraFrame(activity)
        StandInPhone.cameraFrame(activity)

        // After two frames there is exactly one entry in StandInEgl.frames, and its list is [0,
        // 0].
        assertEquals(listOf(listOf(0L, 0L)), StandInEgl.frames.values.toList())
    }

    @Test
    fun settingsPanelTogglesFromTheMenuAndClosesOnBack() {
        val activity = StandInPhone.launch().get()
        val panel = activity.binding.resolutionSpinner.parent.parent as View

        shadowOf(activity).clickMenuItem(R.id.settings)
        assertEquals(View.VISIBLE, panel.visibility)
        shadowOf(activity).clickMenuItem(R.id.settings)
        assertEquals(View.GONE, panel.visibility)

        shadowOf(activity).clickMenuItem(R.id.settings)
        // Back with the panel open only hides it; the activity does not finish.
        activity.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aChosenResolutionAndRateAreStoredAndTheCameraReopensWithThem() {
        val activity = StandInPhone.launch().get()
        val firstCamera = activity.cameraDevice
        shadowOf(activity).clickMenuItem(R.id.settings)

        // Index 2 of the resolution list is 1920 1080 and index 5 of the rate list is 60, per the
        // stored values checked below; waitForRenderThread runs after each choice before anything
        // is read.
        activity.binding.resolutionSpinner.setSelection(2)
        StandInPhone.waitForRenderThread(activity)
        activity.binding.fpsSpinner.setSelection(5)
        StandInPhone.waitForRenderThread(activity)

        assertEquals(1920, preferences.getInt("record_preference_width", 0))
        assertEquals(1080, preferences.getInt("record_preference_height", 0))
        assertEquals(60, preferences.getInt("record_preference_fps", 0))
        // The stored 1920x1080 comes back in portrait order, and a new camera device object
        // replaces the first one.
        assertEquals("FitSize(1080.0x1920.0)", activity.recordingSize.toString())
        assertEquals(60, activity.recordFps)
        assertTrue(activity.cameraDevice != null && activity.cameraDevice !== firstCamera)
    }

    @Test
    fun theOverlayCheckboxIsStoredAndSwitchesTheOverlay() {
        val activity = StandInPhone.launch().get()

        // One click unchecks the box, which starts checked, turning the overlay off.
        activity.binding.includeOverlay.performClick()

        assertFalse(activity.overlayVisible)
        assertFalse(preferences.getBoolean("overlay_visible", true))
        // A fresh launch reads the stored false back into the checkbox.
        assertFalse(StandInPhone.launch().get().binding.includeOverlay.isChecked)
    }

    @Test
    fun swapCameraOpensTheNextCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val controller = StandInPhone.launch()
        val activity = controller.get()
        // No camera has been opened yet, so there is none to swap to.
        shadowOf(activity).clickMenuItem(R.id.swap_camera)
        assertNull(activity.cameraDevice)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Pausing and resuming after the grant is what opens camera 0 here.
        controller.pause().resume()
        StandInPhone.waitForRenderThread(activity)
        assertEquals("0", activity.cameraDevice!!.id)

        shadowOf(activity).clickMenuItem(R.id.swap_camera)
        StandInPhone.waitForRenderThread(activity)

        // A swap moves from camera 0 to camera 1.
        assertEquals("1", activity.cameraDevice!!.id)
    }
}
