package fi.jalriria.vhsrecorder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES
import android.opengl.GLES20
import android.opengl.Matrix
import android.view.LayoutInflater
import android.view.View
import fi.jalriria.vhsrecorder.databinding.TimerBinding
import fi.jalriria.vhsrecorder.databinding.TimerBindingImpl
import fi.jalriria.vhsrecorder.gl.FloatVertexBuffer
import fi.jalriria.vhsrecorder.gl.ShaderProgram
import fi.jalriria.vhsrecorder.gl.ShaderSource
import fi.jalriria.vhsrecorder.gl.ShortVertexBuffer
import fi.jalriria.vhsrecorder.gl.Texture

/**
 * Draws the camera frame with a VHS-tape look and, on top of it, the timer overlay. All calls
 * need the render thread's GL context to be current.
 */
class OverlayRenderer(private val width: Int, private val height: Int) {

    companion object {

        private const val VERTEX_SHADER = """
attribute vec4 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMatrix;
uniform mat4 uTexMatrix;
varying vec2 vTexCoord;

void main() {
    gl_Position = uMatrix * aPosition;
    vTexCoord = (uTexMatrix * vec4(aTexCoord, 0.0, 1.0)).xy;
}
"""

        // Horizontal wobble, a rolling tracking band, colour bleed, scan lines and noise, all
        // moving with uTime (seconds).
        private const val VHS_FRAGMENT_SHADER = """#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES uTexture;
uniform float uTime;
varying vec2 vTexCoord;

float noise(vec2 point) {
    return fract(sin(dot(point, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = vTexCoord;
    float band = step(0.97, fract(uv.y * 0.7 - uTime * 0.15));
    uv.x += sin(uv.y * 60.0 + uTime * 5.0) * 0.0015 + band * 0.02;
    vec3 color = vec3(
        texture2D(uTexture, uv + vec2(0.004, 0.0)).r,
        texture2D(uTexture, uv).g,
        texture2D(uTexture, uv - vec2(0.004, 0.0)).b);
    color *= 0.88 + 0.12 * sin(uv.y * 900.0);
    color += (noise(uv + fract(uTime)) - 0.5) * (0.08 + band * 0.3);
    gl_FragColor = vec4(color, 1.0);
}
"""

        private const val OVERLAY_FRAGMENT_SHADER = """precision mediump float;
uniform sampler2D uTexture;
varying vec2 vTexCoord;

void main() {
    gl_FragColor = texture2D(uTexture, vTexCoord);
}
"""
    }

    /**
     * Rotation and aspect fit of the camera frame.
     */
    var projectionMatrix = identity()

    /**
     * Scale of the overlay to the area around it.
     */
    var fitMatrix = identity()

    /**
     * The SurfaceTexture's transform of the camera frame's texture coordinates.
     */
    var overlayMatrix = identity()

    // Bitmaps have their first row on top, textures at the bottom.
    private val flipMatrix = identity().apply {
        Matrix.translateM(this, 0, 0f, 1f, 0f)
        Matrix.scaleM(this, 0, 1f, -1f, 1f)
    }

    private val cameraProgram = ShaderProgram(ShaderSource(VERTEX_SHADER, VHS_FRAGMENT_SHADER))
    private val overlayProgram = ShaderProgram(ShaderSource(VERTEX_SHADER, OVERLAY_FRAGMENT_SHADER))

    private val positions = FloatVertexBuffer(GLES20.GL_ARRAY_BUFFER, floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    private val texCoords = FloatVertexBuffer(GLES20.GL_ARRAY_BUFFER, floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
    private val indices = ShortVertexBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, shortArrayOf(0, 1, 2, 2, 1, 3))

    private var texture: Texture? = null
    private val overlayTexture = Texture(GLES20.GL_TEXTURE_2D)
    private val overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private var overlayChanged = true

    private lateinit var timerBinding: TimerBinding
    private var timeMs: Long = 0

    private fun identity() = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }

    fun init(context: Context, portrait: Boolean) {
        cameraProgram.link()
        overlayProgram.link()
        positions.upload()
        texCoords.upload()
        indices.upload()
        overlayTexture.generate()

        timerBinding = TimerBindingImpl(null, LayoutInflater.from(context).inflate(R.layout.timer, null))
    }

    /**
     * The camera's external OES texture.
     */
    fun setTexture(texture: Texture) {
        this.texture = texture
    }

    /**
     * timeMs animates the tape look and is the time that the overlay shows.
     */
    fun update(timeMs: Long, recording: Boolean) {
        this.timeMs = timeMs
        val shownTime = timerBinding.titleText.text.toString()
        timerBinding.setLevel(timeMs)
        overlayChanged = overlayChanged || shownTime != timerBinding.titleText.text.toString()
    }

    fun draw(overlayVisible: Boolean) {
        val texture = texture ?: return

        cameraProgram.use()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, texture.handle)
        cameraProgram.getUniform("uTexture").setInt(0)
        cameraProgram.getUniform("uTime").setFloat(timeMs / 1000f)
        drawQuad(cameraProgram, projectionMatrix, overlayMatrix)

        if (overlayVisible) {
            if (overlayChanged) {
                renderOverlay()
            }
            overlayProgram.use()
            overlayTexture.bind()
            overlayProgram.getUniform("uTexture").setInt(0)
            // The bitmap's colours are premultiplied by its alpha.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            drawQuad(overlayProgram, fitMatrix, flipMatrix)
            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    private fun drawQuad(program: ShaderProgram, matrix: FloatArray, texMatrix: FloatArray) {
        program.getUniform("uMatrix").setMatrix(matrix)
        program.getUniform("uTexMatrix").setMatrix(texMatrix)
        program.getAttribute("aPosition").bindTo(positions, 2)
        program.getAttribute("aTexCoord").bindTo(texCoords, 2)
        indices.bind()
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.count, GLES20.GL_UNSIGNED_SHORT, 0)
    }

    /**
     * Lays the timer out at the renderer's size, draws it into the bitmap and uploads that.
     */
    private fun renderOverlay() {
        val root = timerBinding.root
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        overlayBitmap.eraseColor(Color.TRANSPARENT)
        root.draw(Canvas(overlayBitmap))

        overlayTexture.loadBitmap(overlayBitmap)
        // Textures whose sides are not powers of two sample only with clamped edges in ES 2.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        overlayChanged = false
    }

    fun release() {
        positions.delete()
        texCoords.delete()
        indices.delete()
        overlayTexture.delete()
        overlayBitmap.recycle()
    }
}
