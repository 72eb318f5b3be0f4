package fi.jalriria.vhsrecorder

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * An EGL window surface on a Surface, drawn with the render target's context. releaseSurface tells
 * whether release() also releases the Surface: the recorder keeps its own.
 */
class SurfaceRenderer(private val renderTarget: RenderTarget, private val surface: Surface, private val releaseSurface: Boolean) {

    /**
     * On the TextureView's SurfaceTexture, through a Surface of this renderer's own.
     */
    constructor(renderTarget: RenderTarget, surfaceTexture: SurfaceTexture) : this(renderTarget, Surface(surfaceTexture), true)

    private val eglSurface: EGLSurface = EGL14.eglCreateWindowSurface(renderTarget.display, renderTarget.config, surface, intArrayOf(EGL14.EGL_NONE), 0)

    /**
     * Presentation time of the next frame in nanoseconds, handed to the encoder on swapBuffers;
     * 0 leaves it to EGL.
     */
    var timestamp: Long = 0

    fun makeCurrent() {
        EGL14.eglMakeCurrent(renderTarget.display, eglSurface, eglSurface, renderTarget.context)
    }

    fun swapBuffers() {
        if (timestamp != 0L) {
            EGLExt.eglPresentationTimeANDROID(renderTarget.display, eglSurface, timestamp)
        }
        EGL14.eglSwapBuffers(renderTarget.display, eglSurface)
    }

    fun width(): Int = query(EGL14.EGL_WIDTH)

    fun height(): Int = query(EGL14.EGL_HEIGHT)

    fun hasSurface(): Boolean = eglSurface != EGL14.EGL_NO_SURFACE

    private fun query(what: Int): Int {
        val value = IntArray(1)
        EGL14.eglQuerySurface(renderTarget.display, eglSurface, what, value, 0)
        return value[0]
    }

    fun release() {
        EGL14.eglDestroySurface(renderTarget.display, eglSurface)
        if (releaseSurface) {
            surface.release()
        }
    }
}
