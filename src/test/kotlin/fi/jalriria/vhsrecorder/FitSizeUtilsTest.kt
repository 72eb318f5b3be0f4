/*
 * Pins the orientation, fit and fill results of FitSizeUtils to exact sizes within 1e-9.
 */
package fi.jalriria.vhsrecorder

import fi.jalriria.vhsrecorder.FitSizeUtils.FitSize
import org.junit.Assert.assertEquals
import org.junit.Test

class FitSizeUtilsTest {

    private fun assertSize(width: Double, height: Double, size: FitSize) {
        assertEquals(width, size.width(), 1e-9)
        assertEquals(height, size.height(), 1e-9)
    }

    @Test
    fun orientedTurnsTheLongSideVerticalForPortraitOnly() {
        assertSize(480.0, 640.0, FitSize(640.0, 480.0).oriented(true))
        assertSize(480.0, 640.0, FitSize(480.0, 640.0).oriented(true))
        assertSize(640.0, 480.0, FitSize(480.0, 640.0).oriented(false))
        assertSize(640.0, 480.0, FitSize(640.0, 480.0).oriented(false))
    }

    @Test
    fun fitGivesTheLargestSizeOfTheAspectInside() {
        // 720/1280 is 0.5625, below 0.75, so the width stays and the height becomes 720/0.75 =
        // 960.
        assertSize(720.0, 960.0, FitSizeUtils.fit(FitSize(720.0, 1280.0), 0.75))
        // 1280/720 is above 4/3, so the height stays and the width becomes 720*4/3 = 960.
        assertSize(960.0, 720.0, FitSizeUtils.fit(FitSize(1280.0, 720.0), 4.0 / 3))
    }

    @Test
    fun fillGivesTheSmallestSizeOfTheAspectThatCovers() {
        // 720/1088 is about 0.66, below 0.75, so the height stays and the width becomes 1088*0.75
        // = 816.
        assertSize(816.0, 1088.0, FitSizeUtils.fill(FitSize(720.0, 1088.0), 0.75))
        assertSize(1280.0, 960.0, FitSizeUtils.fill(FitSize(1280.0, 720.0), 4.0 / 3))
    }
}
