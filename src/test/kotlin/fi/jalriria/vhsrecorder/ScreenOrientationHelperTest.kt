/*
 * Checks that ScreenOrientationHelper locks an activity to the orientation the screen is shown in,
 * and unlocks it to user control. Each case builds a fresh plain Activity, so the helper is tested
 * apart from MainActivity.
 */
package fi.jalriria.vhsrecorder

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER
import android.view.Surface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenOrientationHelperTest {

    /**
     * The qualifier must be set before the activity is built so that its configuration picks it
     * up; the rotation goes on the built activity's display just before locking.
     */
    private fun lockedOrientation(qualifier: String, rotation: Int): Int {
        RuntimeEnvironment.setQualifiers(qualifier)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.windowManager.defaultDisplay).setRotation(rotation)
        ScreenOrientationHelper.lockToNaturalOrientation(activity)
        return activity.requestedOrientation
    }

    @Test
    fun locksTheOrientationTheScreenIsShownIn() {
        // The qualifier chooses portrait or landscape, and a rotation of 180 or 270 chooses the
        // reverse form: land at ROTATION_270 gives REVERSE_LANDSCAPE, and land at ROTATION_0 gives
        // plain LANDSCAPE.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, lockedOrientation("port", Surface.ROTATION_0))
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, lockedOrientation("land", Surface.ROTATION_90))
        assertEquals(SCREEN_ORIENTATION_REVERSE_PORTRAIT, lockedOrientation("port", Surface.ROTATION_180))
        assertEquals(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, lockedOrientation("land", Surface.ROTATION_270))
        // tablets whose natural orientation is landscape
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, lockedOrientation("land", Surface.ROTATION_0))
        // Rotation 90 with a portrait configuration still gives plain PORTRAIT, since only 180 and
        // 270 select the reverse form.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, lockedOrientation("port", Surface.ROTATION_90))
        assertEquals(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, lockedOrientation("land", Surface.ROTATION_180))
        assertEquals(SCREEN_ORIENTATION_REVERSE_PORTRAIT, lockedOrientation("port", Surface.ROTATION_270))
    }

    @Test
    fun unlockLetsTheUserTurnTheScreenAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ScreenOrientationHelper.lockToNaturalOrientation(activity)

        // Unlocking yields SCREEN_ORIENTATION_USER, whatever the lock had set.
        ScreenOrientationHelper.unlockOrientation(activity)

        assertEquals(SCREEN_ORIENTATION_USER, activity.requestedOrientation)
    }
}
