/*
 * The start command (see README): MainActivity on the stand-in phone, a PNG of the window in
 * target/ and a description of what the screen shows. Native graphics draw the window; the
 * camera's frames need legacy graphics (see StandInPhone.cameraFrame), so none is sent here.
 */
package standin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        StandInPhone.install()
        val activity = StandInPhone.launch().get()

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("The screen (${root.width}x${root.height} px, a PNG of it in $png) shows:")
        describe(root, "  ")
        println("Camera ${activity.cameraDevice?.id} streams ${activity.recordingSize} at ${activity.recordFps} fps to the render thread")
    }

    private fun describe(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) {
            return
        }
        val id = if (view.id > 0 && view.id ushr 24 == 0x7f) " " + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                describe(view.getChildAt(i), "$indent  ")
            }
        }
    }
}
