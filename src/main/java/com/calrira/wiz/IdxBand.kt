/*
 * Keeps at most two transparent overlay strips, one per enabled screen side, over the letter
 * index's vertical trigger zone, and passes every touch on them to Idx.feed. sync decides from
 * config, orientation, launcher and game state whether each side wants a strip, then calls put for
 * slot 0 and slot 1. put keeps a strip while the screen size is unchanged and otherwise rebuilds
 * it. A gesture that ends without firing the index makes the strip untouchable and posts a delayed
 * task after PASS_MS, while restoreTouchable clears that flag again.
 */
package com.calrira.wiz

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

/**
 * 字母引索的感应条：启用的侧边各一条透明窄窗，盖住 Idx 的竖向触发区，触摸交给 Idx.feed。
 * 没触发引索的触摸结束后，条子暂时不可触，让下一次触摸落到下面的应用，随后恢复。
 */
object IdxBand {
    private const val PASS_MS = 1500L

    /** [0] 右侧（side 1），[1] 左侧（side -1） */
    private val strips = arrayOfNulls<Strip>(2)

    @JvmStatic
    fun sync(ctx: Context?) {
        val c = ctx ?: return
        try {
            val dm = c.resources.displayMetrics
            val w = dm.widthPixels
            val h = dm.heightPixels
            // 与 Idx 呼出条件一致：总开关、竖屏、全局或在桌面、游戏拦截
            val on = Cfg.idxMaster() && w in 1..h && !Idx.isLandscape(c) &&
                (Cfg.idxGlobal() || Idx.isLauncher()) && !(Cfg.idxGameBlock() && Sug.gameOn)
            put(c, 0, on && Cfg.idxRight(), w, h)
            put(c, 1, on && Cfg.idxLeft(), w, h)
        } catch (t: Throwable) {
            SLog.e("IdxBand: sync 失败", t)
        }
    }

    /**
     * Slot 0 builds side 1 and slot 1 builds side -1. Taking a strip down nulls its slot, and a
     * failed add also leaves the slot null, so a later sync builds it afresh.
     */
    private fun put(c: Context, i: Int, want: Boolean, w: Int, h: Int) {
        val s = strips[i]
        if (!want) {
            if (s != null) {
                s.remove()
                strips[i] = null
                SLog.i("IdxBand: 撤下感应条 side=${s.side}")
            }
            return
        }
        // 屏幕尺寸没变就保留
        if (s != null && s.w == w && s.h == h) return
        // On a size change the old window is removed before the new one is added, so each side
        // holds one window at a time.
        s?.remove()
        val n = Strip(c, if (i == 0) 1 else -1, w, h)
        strips[i] = if (n.add()) n else null
        SLog.i("IdxBand: 感应条 side=${n.side} ${w}x$h ok=${strips[i] != null}")
    }

    class Strip(c: Context, @JvmField val side: Int, @JvmField val w: Int, @JvmField val h: Int) : View(c) {
        private val wm = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        private val lp = WindowManager.LayoutParams()

        init {
            // 几何同 Idx.feed 的 DOWN 判定：边缘 18dp，高 42% 下移 12%，上下各放宽 3%+4dp
            val band = Ui.dp(c, 18)
            // Example with h=2400 and Ui.dp(c,4)=12: zoneH=1008, tol=72+12=84,
            // height=1008+168=1176.
            val zoneH = h * 42 / 100
            val tol = h * 3 / 100 + Ui.dp(c, 4)
            lp.type = 2003
            lp.format = PixelFormat.TRANSLUCENT
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            lp.gravity = Gravity.TOP or Gravity.LEFT
            lp.width = band
            lp.height = zoneH + tol * 2
            lp.x = if (side > 0) w - band else 0
            // Same example: (2400-1008)/2 + 288 - 84 = 696 + 288 - 84 = 900, so the window spans y
            // 900 to 2076.
            lp.y = (h - zoneH) / 2 + h * 12 / 100 - tol
            lp.setTitle("calrira_idxband")
            FlyS.trust2(lp)
            setOnTouchListener { _, e -> onStrip(e) }
        }

        private fun onStrip(e: MotionEvent): Boolean {
            val a = e.actionMasked
            Idx.feed(a, e.rawX, e.rawY, side)
            // Only gestures that did not fire the index trigger the pass-through. The touch is
            // still consumed (true), so the app below gets the next touch, not this one.
            if ((a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) && !Idx.firedThisGesture()) {
                lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                try { wm.updateViewLayout(this, lp) } catch (_: Throwable) {}
                postDelayed(TaskRunnable(2, this), PASS_MS)
            }
            return true
        }

        /**
         * Returns false instead of throwing, so put can leave the slot empty.
         */
        internal fun add(): Boolean = try {
            wm.addView(this, lp)
            true
        } catch (t: Throwable) {
            SLog.e("IdxBand: 加感应条失败", t)
            false
        }

        internal fun remove() {
            try { wm.removeViewImmediate(this) } catch (_: Throwable) {}
        }

        companion object {
            @JvmStatic
            fun restoreTouchable(s: Strip) {
                // Clears only NOT_TOUCHABLE and keeps the other flags; layout update errors are
                // swallowed.
                s.lp.flags = s.lp.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
                try { s.wm.updateViewLayout(s, s.lp) } catch (_: Throwable) {}
            }
        }
    }
}
