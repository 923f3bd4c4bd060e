/*
 * Checks the floating bubble's geometry and gestures on a 1080×2400 mdpi portrait screen, where dp
 * equal pixels. It covers parsing and clamping a saved position, separate keys and swapped sizes
 * in landscape, where the suggestion bubble lands beside the merged one, what each swipe mode does
 * and how long the merged bubble stays. Sug holds the shared bubble state, so reset clears its
 * fields and drains the main looper after each test.
 */
package com.calrira.wiz

import android.content.res.Configuration
import android.os.Looper
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** 气泡位置：记忆值的解析与限位、横竖屏分记、合并气泡旁的落点、滑动收起。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h2400dp-port-mdpi")
class BubbleTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        Sug.view = null; Sug.shown = false; Sug.prs = false; Sug.ctx = null; Sug.wm = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun parseReadsXCommaY() {
        assertArrayEquals(intArrayOf(12, 34), BubPos.parse(" 12 , 34"))
        // Rejected forms: no comma, empty x, a negative value on either side, non-digits and the
        // empty string.
        for (s in listOf("1234", ",34", "-1,5", "1,-5", "a,5", "")) assertNull(s, BubPos.parse(s))
    }

    @Test
    fun clampKeepsThePositionOnScreen() {
        // Max x is screen width minus size, 1080 − 100 = 980, so 1200 becomes 980 and −5 becomes
        // 0; a size larger than the screen pins to 0, 0.
        assertArrayEquals(intArrayOf(980, 0), BubPos.clamp(ctx, intArrayOf(1200, -5), 100))
        assertArrayEquals(intArrayOf(0, 0), BubPos.clamp(ctx, intArrayOf(50, 50), 3000))
    }

    @Test
    fun landscapeSwapsTheScreenAndHasItsOwnKey() {
        assertArrayEquals(intArrayOf(1080, 2400), BubPos.screen(ctx))
        assertEquals("calrira_bub_pos", BubPos.key(ctx))
        val conf = Configuration(ctx.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        val land = ctx.createConfigurationContext(conf)
        assertArrayEquals(intArrayOf(2400, 1080), BubPos.screen(land))
        assertEquals("calrira_bub_pos_land", BubPos.key(land))
    }

    @Test
    fun sugBubbleGoesAboveTheMergedOneWhenItFits() {
        // The slot goes above when y − size − gap is at least 0: 400 − 120 − 18 = 262, and 138 −
        // 138 = 0 still fits; at y 100 it would be negative, so it goes below at 100 + 120 + 18 =
        // 238.
        assertArrayEquals(intArrayOf(30, 262), Bub.slotNextTo(30, 400, 120, 18))
        assertArrayEquals(intArrayOf(30, 0), Bub.slotNextTo(30, 138, 120, 18))
        assertArrayEquals(intArrayOf(30, 238), Bub.slotNextTo(30, 100, 120, 18))
    }

    @Test
    fun swipeActionFollowsTheMode() {
        // 1 切下一条，2 关闭，0 不动；按 (下滑, 上滑)
        val want = mapOf(0 to (1 to 1), 1 to (2 to 0), 2 to (0 to 2), 3 to (2 to 2), 7 to (0 to 0))
        for ((mode, act) in want) {
            assertEquals("mode $mode down", act.first, Bub.Win.swipeAction(mode, true))
            assertEquals("mode $mode up", act.second, Bub.Win.swipeAction(mode, false))
        }
    }

    @Test
    fun mergedBubbleStaysForTheSetSeconds() {
        Cfg.saveStr(Cfg.K_BUB_SEC, "8")
        Sug.view = TextView(ctx).apply { layoutParams = WindowManager.LayoutParams(120, 120) }
        Sug.ctx = ctx; Sug.wm = ctx.getSystemService(WindowManager::class.java)
        Bub.attach()
        // With the stay set to 8 seconds, the bubble is still up at 3 s and gone by 9 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(Bub.mergedShown())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertFalse(Bub.mergedShown())
    }

    /**
     * Sends a down at (100, 500) and one move by dx, dy; the bubble counts as dismissed if
     * Sug.view was cleared.
     */
    private fun dismissedBy(dx: Float, dy: Float): Boolean {
        val tv = TextView(ctx)
        Sug.view = tv; Sug.shown = true; Sug.kind = 0
        val l = BubbleTouchListener()
        l.onTouch(tv, MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 100f, 500f, 0))
        l.onTouch(tv, MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, 100f + dx, 500f + dy, 0))
        return Sug.view == null
    }

    @Test
    fun mostlyVerticalDragOver60pxDismisses() {
        // 80 px of mostly vertical drag dismisses in either direction; 50 px is under the 60 px
        // bar, and 100 across by 70 down is mostly horizontal.
        assertTrue(dismissedBy(30f, 80f))
        assertTrue(dismissedBy(-30f, -80f))
        assertFalse(dismissedBy(0f, 50f))
        assertFalse(dismissedBy(100f, 70f))
    }
}
