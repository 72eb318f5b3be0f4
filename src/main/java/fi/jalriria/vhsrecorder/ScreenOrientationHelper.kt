/*
 * Pins an activity to the orientation it currently shows, and later hands the choice back to the
 * user. lockToNaturalOrientation reads the configuration's portrait or landscape value and the
 * display rotation, then picks between the normal and reverse orientations. unlockOrientation sets
 * SCREEN_ORIENTATION_USER.
 */
package fi.jalriria.vhsrecorder

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.Surface
import android.view.WindowManager

object ScreenOrientationHelper {

    // Locks the activity to the orientation it is currently shown in
    fun lockToNaturalOrientation(activity: Activity) {
        val configuration = activity.resources.configuration

        val currentOrientation = configuration.orientation
        val displayRotation = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation

        // At 180 and 270 degrees the screen is shown the other way up, so those lock the reverse
        // orientations.
        when (displayRotation) {
            // Example: a device at ROTATION_90 that reports ORIENTATION_LANDSCAPE is locked to
            // SCREEN_ORIENTATION_LANDSCAPE. Any other orientation value, such as undefined, leaves
            // requestedOrientation unchanged.
            Surface.ROTATION_0, Surface.ROTATION_90 -> when (currentOrientation) {
                Configuration.ORIENTATION_PORTRAIT -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Configuration.ORIENTATION_LANDSCAPE -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            Surface.ROTATION_180, Surface.ROTATION_270 -> when (currentOrientation) {
                Configuration.ORIENTATION_PORTRAIT -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Configuration.ORIENTATION_LANDSCAPE -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
        }
    }

    fun unlockOrientation(activity: Activity) {
        // USER follows the user's preferred orientation, which may differ from what the manifest
        // declares for the activity.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }
}
