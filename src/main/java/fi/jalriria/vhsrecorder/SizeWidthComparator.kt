/*
 * Orders sizes by width alone, ascending; equal widths compare equal.
 */
package fi.jalriria.vhsrecorder

import android.util.Size

class SizeWidthComparator : Comparator<Size> {
    override fun compare(o1: Size, o2: Size): Int {
        return o1.width.compareTo(o2.width)
    }
}
