package fi.jalriria.vhsrecorder

import android.util.Size
import kotlin.math.max
import kotlin.math.min

object FitSizeUtils {

    class FitSize(private val width: Double, private val height: Double) {

        constructor(size: Size) : this(size.width.toDouble(), size.height.toDouble())

        fun width(): Double = width

        fun height(): Double = height

        fun aspect(): Double = width / height

        /**
         * The same size with its long side vertical when portrait and horizontal otherwise.
         */
        fun oriented(portrait: Boolean): FitSize =
            if (portrait) FitSize(min(width, height), max(width, height)) else FitSize(max(width, height), min(width, height))

        override fun toString(): String = "FitSize(${width}x$height)"
    }

    /**
     * The largest size of the given aspect that fits inside size.
     */
    fun fit(size: FitSize, aspect: Double): FitSize =
        if (size.aspect() > aspect) FitSize(size.height() * aspect, size.height()) else FitSize(size.width(), size.width() / aspect)

    /**
     * The smallest size of the given aspect that covers size.
     */
    fun fill(size: FitSize, aspect: Double): FitSize =
        if (size.aspect() > aspect) FitSize(size.width(), size.width() / aspect) else FitSize(size.height() * aspect, size.height())
}
