package fi.jalriria.vhsrecorder

import android.app.Activity

/**
 * Keeps the screen in its orientation while a recording runs, so the recorded frame does not turn.
 */
object RecordingSession {

    fun start(activity: Activity) {
        ScreenOrientationHelper.lockToNaturalOrientation(activity)
    }

    fun stop(activity: Activity) {
        ScreenOrientationHelper.unlockOrientation(activity)
    }
}
