/*
 * Receives MediaRecorder info events and logs the codes only when PlayerActivity.isDebug() is
 * true; it takes no other action.
 */
package fi.jalriria.vhsrecorder

import android.media.MediaRecorder
import android.util.Log

internal object RecorderInfoListener : MediaRecorder.OnInfoListener {

    override fun onInfo(mediaRecorder: MediaRecorder, what: Int, extra: Int) {
        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "Info $what $extra")
        }
    }
}
