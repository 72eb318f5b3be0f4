/*
 * Binding adapters for image views and outlined text. setTimeText turns a millisecond count into
 * h:mm:ss and hands the view to setOutlinedText, which wraps the whole string in one OutlineSpan.
 * That span widens each run by the stroke and draws it twice, outline first and fill on top.
 */
package fi.jalriria.vhsrecorder

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.ceil

/**
 * The binding adapters that the generated bindings call.
 */
object ViewTextUtils {

    @JvmStatic
    fun setImageDrawable(view: ImageView, drawable: Drawable?) {
        view.setImageDrawable(drawable)
    }

    @JvmStatic
    fun setImageFromResource(view: ImageView, resourceId: Int) {
        view.setImageResource(resourceId)
    }

    /**
     * Draws the view's current text with an outline of the given colour and width around each
     * glyph, so it stays readable over any picture.
     */
    @JvmStatic
    fun setOutlinedText(view: TextView, strokeColor: Int, strokeWidth: Float) {
        // Only the plain characters are kept, so any spans already on the view's text are replaced
        // by the single outline span.
        val text = SpannableString(view.text.toString())
        text.setSpan(OutlineSpan(strokeColor, strokeWidth), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = text
    }

    /**
     * Shows the level, in milliseconds, as a running time such as 1:02:03, outlined as above.
     */
    @JvmStatic
    fun setTimeText(view: TextView, level: Long, strokeColor: Int, strokeWidth: Float) {
        val seconds = level / 1000
        // For level 3723000 ms, seconds is 3723, giving 1:02:03; hours are not wrapped, so
        // 90000000 ms shows 25:00:00.
        view.text = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        setOutlinedText(view, strokeColor, strokeWidth)
    }

    private class OutlineSpan(private val strokeColor: Int, private val strokeWidth: Float) : ReplacementSpan() {

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fontMetrics: Paint.FontMetricsInt?): Int {
            if (fontMetrics != null) {
                paint.getFontMetricsInt(fontMetrics)
            }
            // Adding the full stroke width leaves half a stroke of room on each side, matching the
            // half-stroke shift in draw.
            return ceil(paint.measureText(text, start, end) + strokeWidth).toInt()
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val fillColor = paint.color
            val textX = x + strokeWidth / 2

            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.strokeJoin = Paint.Join.ROUND
            paint.color = strokeColor
            canvas.drawText(text, start, end, textX, y.toFloat(), paint)

            paint.style = Paint.Style.FILL
            paint.color = fillColor
            // The fill goes over the stroke in the colour saved at the start, so only the outer
            // half of the outline stays visible.
            canvas.drawText(text, start, end, textX, y.toFloat(), paint)
        }
    }
}
