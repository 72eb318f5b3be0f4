package fi.jalriria.vhsrecorder

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import standin.StandInEgl
import standin.StandInPhone
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordingTest {

    /**
     * A getter, so the folder is looked up after setUp has set up external storage, not in the
     * constructor before it.
     */
    private val movies get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)

    @Before
    fun setUp() {
        StandInPhone.install()
    }

    private fun assertOpenedFromMovies(activity: Activity, expectedContent: ByteArray) {
        // single() fails unless Movies holds exactly one file.
        val saved = movies.listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("www_vhscamera_app_\\d{8}_\\d{6}\\.mp4")))
        assertArrayEquals(expectedContent, saved.readBytes())
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://fi.jalriria.vhsrecorder.provider/movies/${saved.name}", view.data.toString())
        assertEquals("video/mp4", view.type)
    }

    @Test
    fun recordsTheRenderedFramesThenSavesAndOpensTheVideo() {
        val activity = StandInPhone.launch().get()
        val recordButton = activity.binding.recordButton

        // Stopped before any frame reached the encoder, the recording has nothing to save.
        recordButton.performClick()
        StandInPhone.waitForRenderThread(activity)
        val empty = activity.mediaRecorder!!
        val emptySurface = empty.surface
        // StandInMediaRecorder's stop() throws here, as StandInEgl.frames has no entry for this
        // surface; the recorder must still end up released with nothing saved or opened.
        recordButton.performClick()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(empty).state)
        assertNull(activity.mediaRecorder)
        assertEquals(0, movies.listFiles()!!.size)
        assertNull(shadowOf(activity).nextStartedActivity)

        recordButton.performClick()
        StandInPhone.waitForRenderThread(activity)
        val recorder = activity.mediaRecorder!!
        val recorderSurface = recorder.surface
        val shadowRecorder = shadowOf(recorder)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.state)
        // 480 by 640 is portrait, the swapped order of the back camera's 640 by 480 size.
        assertEquals(480, shadowRecorder.videoWidth)
        assertEquals(640, shadowRecorder.videoHeight)
        assertEquals(30, shadowRecorder.videoFrameRate)
        assertEquals(activity.tempFile.absolutePath, shadowRecorder.outputPath)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(R.drawable.ic_brightness_1_black_24dp, shadowOf(recordButton.drawable).createdFromResId)

        StandInPhone.cameraFrame(activity)
        assertEquals(1, StandInEgl.frames[recorderSurface]!!.size)

        // Known bytes stand for the encoder's output, so the saved copy can be compared byte for
        // byte.
        activity.tempFile.writeBytes(byteArrayOf(1, 2, 3))
        recordButton.performClick()
        StandInPhone.waitForRenderThread(activity)

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.state)
        assertNull(activity.mediaRecorder)
        // Both recordings' window surfaces must be destroyed, since StandInEgl drops a window only
        // in eglDestroySurface.
        assertFalse(StandInEgl.windows.containsValue(emptySurface) || StandInEgl.windows.containsValue(recorderSurface))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)
        assertEquals(R.drawable.ic_adjust_black_24dp, shadowOf(recordButton.drawable).createdFromResId)
        assertOpenedFromMovies(activity, byteArrayOf(1, 2, 3))
    }

    @Test
    fun pausingWhileRecordingEndsTheRecordingTheSameWay() {
        val controller = StandInPhone.launch()
        val activity = controller.get()
        activity.binding.recordButton.performClick()
        StandInPhone.waitForRenderThread(activity)
        val recorder = activity.mediaRecorder!!
        // Taken before pause so the join below can wait for this thread to end.
        val renderThread = activity.renderHandler!!.looper.thread
        StandInPhone.cameraFrame(activity)
        activity.tempFile.writeBytes(byteArrayOf(6))

        controller.pause()
        // join gives up after five seconds; the assertions then show whether the recording
        // finished.
        renderThread.join(5000)

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)
        assertOpenedFromMovies(activity, byteArrayOf(6))
    }

    @Test
    fun importSavesThePickedVideoToMoviesAndOpensIt() {
        val activity = StandInPhone.launch().get()
        val picked = Uri.parse("content://media/external/video/media/7")
        shadowOf(activity.contentResolver).registerInputStream(picked, byteArrayOf(4, 5).inputStream())

        shadowOf(activity).clickMenuItem(R.id.import_video)
        val chooser = shadowOf(activity).nextStartedActivity
        // The menu item starts a chooser; its wrapped intent, in EXTRA_INTENT, must ask for
        // GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        // Returns the pick as the chooser would; the activity must copy the URI's bytes into
        // Movies and open the copy.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))

        assertOpenedFromMovies(activity, byteArrayOf(4, 5))
    }

    @Test
    fun galleryButtonOpensTheVideoGallery() {
        val activity = StandInPhone.launch().get()

        activity.binding.galleryButton.performClick()

        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, gallery.action)
        assertEquals("video/*", gallery.type)
    }

    @Test
    fun quitConverterShowsItsToastAndFinishes() {
        // Built without StandInPhone.launch: the toast and finish must come from setup alone.
        val activity = Robolectric.buildActivity(QuitConverterActivity::class.java).setup().get()

        assertEquals("Quitting converter..", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
