/*
 * Orders frame rates by their distance from a target rate, nearest first. Equal distances compare
 * equal, so a stable sort keeps their input order.
 */
package fi.jalriria.vhsrecorder

import android.util.Log
import kotlin.math.abs

class FpsDistanceComparator(private val target: Int) : Comparator<Int> {

    fun compareByFpsDistance(fps1: Int, fps2: Int): Int {
        val dist1 = abs(fps1 - target)
        val dist2 = abs(fps2 - target)
        // With target 25, 24 (distance 1) sorts before 30 (distance 5).
        val result = dist1.compareTo(dist2)

        if (PlayerActivity.isDebug()) {
            Log.d("main-activity", "comparing $fps1 to $fps2 ($dist1, $dist2) $target = $result")
        }

        return result
    }

    override fun compare(o1: Int, o2: Int): Int {
        return compareByFpsDistance(o1, o2)
    }
}
