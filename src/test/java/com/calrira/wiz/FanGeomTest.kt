/*
 * Checks the geometry behind the bottom-corner gesture and the fan of bubbles it opens. FlyGeom
 * functions take all inputs as arguments. Bar reads shared FlyH fields, so fanAt resets the fan
 * and sets side, count, scale, radius 300, arcH 40 and a 1080×2400 screen before each position or
 * hit check.
 */
package com.calrira.wiz

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 底角手势的几何 (FlyGeom) 与扇形气泡的摆放、命中 (Bar)。 */
@RunWith(RobolectricTestRunner::class)
class FanGeomTest {
    private fun side(x: Float, y: Float, w: Float = 1080f, h: Float = 2400f, r: Float = 100f, mask: Int = 3) =
        FlyGeom.side(x, y, w, h, r, mask)

    @Test
    fun cornerIsClaimedInsideTheCircleOrTheEdgeBand() {
        // (50, 2350) is about 71 px from the bottom-left corner, inside the 100 px circle; (500,
        // 2350) is near neither corner.
        assertEquals(1, side(50f, 2350f))
        assertEquals(2, side(1030f, 2350f))
        assertEquals(0, side(500f, 2350f))
        // 圆外、带内：带宽 radius，向屏外最多 0.3×radius
        assertEquals(1, side(90f, 2310f))
        // 0.3 × 100 = 30 px past the edge is allowed: −29 passes, −31 fails, and 1109 is 29 past
        // the right edge.
        assertEquals(1, side(-29f, 2301f))
        assertEquals(0, side(-31f, 2301f))
        assertEquals(2, side(1109f, 2301f))
        // 掩码只开右侧
        assertEquals(0, side(50f, 2350f, mask = 2))
        // 窄屏两角都认领的点归左
        assertEquals(1, side(75f, 2350f, w = 150f))
        assertEquals(2, side(75f, 2350f, w = 150f, mask = 2))
    }

    @Test
    fun noSideWithoutMaskRadiusOrScreen() {
        assertEquals(0, side(50f, 2350f, mask = 0))
        assertEquals(0, side(50f, 2350f, r = -100f))
        assertEquals(0, side(50f, 2350f, w = 0f))
        assertEquals(0, side(50f, 2350f, h = 0f))
    }

    @Test
    fun thresholdsTakeTheLargerOfSlopAndDp() {
        // With slop 10 and density 2 the thresholds are 28, 8 and 16; with slop 0 and density
        // taken as 1 they are half that.
        assertEquals(28f, FlyGeom.inwardThreshold(10f, 2f), 0f)
        assertEquals(8f, FlyGeom.upwardThreshold(10f, 2f), 0f)
        assertEquals(16f, FlyGeom.reverseTolerance(10f, 2f), 0f)
        // 密度非有限正数按 1 算
        for (d in floatArrayOf(Float.NaN, Float.POSITIVE_INFINITY, 0f, -2f)) {
            assertEquals(14f, FlyGeom.inwardThreshold(0f, d), 0f)
            assertEquals(4f, FlyGeom.upwardThreshold(0f, d), 0f)
            assertEquals(8f, FlyGeom.reverseTolerance(0f, d), 0f)
        }
    }

    @Test
    fun claimNeedsBothInwardAndUpwardMove() {
        // slop 10、density 2：向内 ≥28、向上 ≥8
        assertTrue(FlyGeom.claimed(1, 50f, 2350f, 78f, 2342f, 10f, 2f))
        assertFalse(FlyGeom.claimed(1, 50f, 2350f, 77f, 2342f, 10f, 2f))
        assertFalse(FlyGeom.claimed(1, 50f, 2350f, 78f, 2343f, 10f, 2f))
        // 右侧的向内是向左
        assertTrue(FlyGeom.claimed(2, 1030f, 2350f, 1002f, 2342f, 10f, 2f))
        assertFalse(FlyGeom.claimed(2, 1030f, 2350f, 1058f, 2342f, 10f, 2f))
        assertFalse(FlyGeom.claimed(0, 50f, 2350f, 78f, 2342f, 10f, 2f))
    }

    private fun fanAt(side: Int, cnt: Int, rv: Float = 1f) {
        Bar.fan()
        FlyH.side = side; FlyH.cnt = cnt; FlyH.rv = rv; FlyH.items = null
        FlyH.rad = 300f; FlyH.arcH = 40f; FlyH.sw = 1080; FlyH.sh = 2400
    }

    private fun assertPos(i: Int, x: Float, y: Float) {
        Bar.pos(i)
        assertEquals("x$i", x, FlyH.POS[0], 0.01f)
        assertEquals("y$i", y, FlyH.POS[1], 0.01f)
    }

    @Test
    fun fanSpreadsBubblesFrom9To81Degrees() {
        fanAt(1, 5)
        // POS sits arcH (40) left of and above a point 300 from the corner, so bubble 0 at 9° is
        // 300·cos 9° − 40 = 256.31 and 2400 − 300·sin 9° − 40 = 2313.07.
        assertPos(0, 256.31f, 2313.07f)
        assertPos(2, 172.13f, 2147.87f)
        assertPos(4, 6.93f, 2063.69f)
        fanAt(2, 5)
        assertPos(0, 743.69f, 2313.07f)
        // 只有一个气泡时放在 45°
        fanAt(1, 1)
        assertPos(0, 172.13f, 2147.87f)
    }

    @Test
    fun hitIsTheNearestBubbleCentreWithin1_2ArcH() {
        fanAt(1, 5)
        // Hit measures to centres without that offset, so bubble 2's is (212.13, 2187.87), and the
        // limit is 1.2 × 40 = 48 px.
        assertEquals(2, Bar.hit(212.13f, 2187.87f))
        // 离气泡 4 中心 42px 命中，49.5px 不中
        assertEquals(4, Bar.hit(76.93f, 2133.69f))
        assertEquals(-1, Bar.hit(81.93f, 2138.69f))
        assertEquals(-1, Bar.hit(540f, 1200f))
        // rv 以本侧屏幕底角为支点缩放
        fanAt(2, 5, rv = 0.5f)
        // At rv 0.5 the radius is 150 about the bottom-right corner: 1080 − 106.07 = 973.93 and
        // 2400 − 106.07 = 2293.93.
        assertEquals(2, Bar.hit(973.93f, 2293.93f))
        fanAt(1, 0)
        assertEquals(-1, Bar.hit(212.13f, 2187.87f))
    }
}
