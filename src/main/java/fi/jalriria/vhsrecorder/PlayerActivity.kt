package fi.jalriria.vhsrecorder

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.FileOutputStream

object PlayerActivity {

    /**
     * Debug logs are written when the "main-activity" tag is loggable at DEBUG, e.g. after
     * `adb shell setprop log.tag.main-activity DEBUG`.
     */
    fun isDebug(): Boolean = Log.isLoggable("main-activity", Log.DEBUG)

    /**
     * Copies the picked video to a new file in Movies and opens it, as a finished recording is.
     */
    fun saveVideo(context: Context, uri: Uri) {
        val outputFile = MainActivity.createOutputFile()
        context.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(outputFile).use { input.copyTo(it) }
        }
        MainActivity.shareVideo(context, outputFile)
    }
}
