/*
 * Receives MediaRecorder errors and logs the codes only when PlayerActivity.isDebug() is true; it
 * takes no other action.
 */
package fi.jalriria.vhsrecorder

import android.media.MediaRecorder
import android.util.Log

internal object RecorderErrorListener : MediaRecorder.OnErrorListener {

    override fun onError(mediaRecorder: MediaRecorder, what: Int, extra: Int) {
        if (PlayerActivity.isDebug()) {
            Log.e("main-activity", "Error $what $extra")
        }
    }
}
