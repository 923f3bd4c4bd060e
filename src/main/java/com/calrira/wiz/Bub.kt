package com.calrira.wiz

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 合并消息气泡：Sug 弹出消息气泡后由这里接管，后到的消息叠进同一个气泡（最新的在最上面）。
 * 点一下打开最上面那条；上下滑按设置切换消息或关闭；开了双击关闭时单击要等 0.2 秒。
 * 停留时间、常驻与信息条显示时间按"通知气泡"页的设置。
 */
class Bub {
    companion object {
        private const val KIND_MSG = 2
        /** 最多叠几条消息，再来的挤掉最旧的 */
        private const val MAX_VIEWS = 9

        @Volatile private var win: Win? = null

        @JvmStatic
        fun mergedShown(): Boolean = win?.shown == true

        /**
         * 合并气泡在时，Sug 的新气泡放在它正上方（上面放不下就放下方），免得盖住它。返回屏幕坐标
         * 左上角；合并气泡不在时 null，Sug 用自己记的位置。
         */
        @JvmStatic
        fun posForSug(): IntArray? {
            val w = win ?: return null
            if (!w.shown) return null
            return slotNextTo(w.x, w.y, w.size, Ctx.dp(6))
        }

        /**
         * Above when it fits (top edge at 0 or lower), otherwise below. Example: size 120 and gap
         * 18 at y 100 gives y 238; at y 400 it gives 262.
         */
        @JvmStatic
        fun slotNextTo(x: Int, y: Int, size: Int, gap: Int): IntArray {
            val above = y - size - gap
            return intArrayOf(x, if (above >= 0) above else y + size + gap)
        }

        @JvmStatic
        fun hide() {
            win?.close()
        }

        // 消息气泡就是合并气泡：输入法起落都不收它，也不挂起
        @JvmStatic
        fun ignoreImeFor(kind: Int): Boolean = kind == KIND_MSG

        /**
         * Sug 刚弹出一条消息气泡：把这条消息收进合并气泡，再摘掉 Sug 的气泡窗口、停掉它的计时。
         * 信息条（banner）仍是 Sug 的，到"信息显示时间"由合并气泡收掉。
         */
        @JvmStatic
        fun attach() {
            val tv = Sug.view ?: return
            val c = Sug.ctx ?: return
            val wm = Sug.wm ?: return
            val lp = tv.layoutParams as? WindowManager.LayoutParams ?: return
            val size = if (lp.width > 0) lp.width else Ui.dp(c, 46)
            // Sug positions the bubble from the bottom by default; the merged bubble always works
            // in screen coordinates from the top.
            val scr = BubPos.screen(c)
            val y = if ((lp.gravity and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) scr[1] - lp.y - size else lp.y
            try {
                val w = win?.takeIf { it.shown } ?: Win(c, wm, lp.x, y, size).also { win = it; it.show() }
                w.add(Win.BubView(c, tv))
                Sug.cancelTimer()
                Sug.dropView(tv)
                SLog.i("Bub: 合并气泡 n=${w.views.size} pkg=${Sug.pkg}")
            } catch (t: Throwable) {
                // Sug's own bubble stays up when the merged one cannot be built.
                SLog.e("Bub: 合并失败", t)
            }
        }

        @JvmStatic
        fun doOnEnd(a: Animator, block: Function0<*>) {
            a.addListener(`Bub$doOnEnd$1`(block))
        }
    }

    class Win(private val ctx: Context, private val wm: WindowManager, @JvmField val x: Int, @JvmField val y: Int, @JvmField val size: Int) {
        /** 后面几条露出的高度 */
        private val step = Ui.dp(ctx, 5)
        private val root = FrameLayout(ctx)
        private val badge = TextView(ctx)
        private val main: Handler = Sug.main ?: Handler(Looper.getMainLooper())
        @JvmField val views = ArrayList<BubView>()
        @Volatile @JvmField var shown = false
        private var tapPending = false
        private var downX = 0f
        private var downY = 0f

        /** 一条消息：弹出时 Sug 记下的会话，和它在合并气泡里的视图（照抄 Sug 气泡的外观）。 */
        class BubView(ctx: Context, src: TextView) {
            @JvmField val pkg: String? = Sug.pkg
            @JvmField val chat: String? = Sug.kChat
            @JvmField val uin: String? = Sug.kUin
            @JvmField val type: String? = Sug.kType
            @JvmField val ni = Sug.kNi
            @JvmField val pi = Sug.kPi
            @JvmField val uid = Sug.kUid
            @JvmField val bubUid = Sug.bubUid
            @JvmField val user = Sug.bubbleUser
            @JvmField val view = TextView(ctx)

            init {
                view.text = src.text
                view.textSize = 22f
                view.gravity = Gravity.CENTER
                view.setTextColor(src.currentTextColor)
                view.background = src.background?.constantState?.newDrawable() ?: src.background
            }

            // 同一应用同一会话算同一条
            fun sameChat(o: BubView): Boolean = pkg == o.pkg && user == o.user && chat == o.chat && uin == o.uin
        }

        fun show() {
            val extra = step * 2
            val lp = WindowManager.LayoutParams()
            lp.type = 2003
            // NOT_FOCUSABLE | NOT_TOUCH_MODAL | LAYOUT_IN_SCREEN, as Sug's bubble.
            lp.flags = 0x8 or 0x20 or 0x100
            lp.format = PixelFormat.RGBA_8888
            lp.gravity = Gravity.START or Gravity.TOP
            lp.width = size
            lp.height = size + extra
            lp.x = x
            // The window grows upwards by the peek height, so the front bubble stays where Sug's was.
            lp.y = y - extra
            badge.textSize = 10f
            badge.gravity = Gravity.CENTER
            badge.setTextColor(-1)
            badge.background = Ui.oval(-0xbbcd)
            badge.visibility = View.GONE
            val bs = Ui.dp(ctx, 16)
            root.addView(badge, FrameLayout.LayoutParams(bs, bs, Gravity.TOP or Gravity.END))
            root.setOnTouchListener { _, e -> onTouch(e); true }
            wm.addView(root, lp)
            shown = true
        }

        fun add(v: BubView) {
            // A newer message from the same chat replaces the older one.
            views.firstOrNull { it.sameChat(v) }?.let { old -> views.remove(old); root.removeView(old.view) }
            views.add(0, v)
            root.addView(v.view, FrameLayout.LayoutParams(size, size, Gravity.BOTTOM))
            Bar.jelly(v.view)
            while (views.size > MAX_VIEWS) root.removeView(views.removeAt(views.size - 1).view)
            restack()
            restartTimers()
        }

        // 按顺序重排：第 0 条在最前，后两条缩小露边，再往后藏起来
        private fun restack() {
            for (i in views.indices.reversed()) views[i].view.bringToFront()
            badge.bringToFront()
            for (i in views.indices) main.postDelayed(BubbleTask(i, this, views[i], 0), i * 30L)
            badge.text = views.size.toString()
            badge.visibility = if (views.size > 1) View.VISIBLE else View.GONE
        }

        private fun restartTimers() {
            main.removeCallbacksAndMessages(this)
            // 常驻时不自动收，点一下才关
            if (!Cfg.getBoolRaw(Cfg.K_BUB_PERSIST, false)) {
                val sec = Cfg.getNumber(Cfg.K_BUB_SEC, 4).coerceIn(1, 16)
                main.postAtTime(TaskRunnable(0, this), this, android.os.SystemClock.uptimeMillis() + sec * 1000L)
            }
            val info = Cfg.getNumber(Cfg.K_BUB_INFO_SEC, 5).coerceAtLeast(1)
            main.postAtTime({ Sug.hideBanner() }, this, android.os.SystemClock.uptimeMillis() + info * 1000L)
        }

        private fun onTouch(e: MotionEvent) {
            val top = views.firstOrNull() ?: return
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.rawX; downY = e.rawY
                    Bar.press(top.view, true)
                }
                MotionEvent.ACTION_UP -> {
                    Bar.press(top.view, false)
                    val dx = e.rawX - downX
                    val dy = e.rawY - downY
                    if (Math.abs(dy) > 60 && Math.abs(dy) > Math.abs(dx)) onSwipe(top, dy > 0)
                    else if (Math.abs(dx) < 30 && Math.abs(dy) < 30) onTap(top)
                }
                MotionEvent.ACTION_CANCEL -> Bar.press(top.view, false)
            }
        }

        private fun onTap(top: BubView) {
            if (!Cfg.bubDblClose()) { BubViewSupplier(top, 0).invoke(); return }
            if (tapPending) {
                // Second tap within 0.2 s: close instead of opening.
                tapPending = false
                main.removeCallbacksAndMessages(TAP)
                close()
                return
            }
            tapPending = true
            main.postAtTime(TaskRunnable(1, this), TAP, android.os.SystemClock.uptimeMillis() + 200L)
        }

        /** 滑动：0=切换到下一条，1=下滑关，2=上滑关，3=上下滑都关。 */
        private fun onSwipe(top: BubView, down: Boolean) {
            when (swipeAction(Cfg.bubSwipeMode(), down)) {
                1 -> BubViewSupplier(top, 1).invoke()
                2 -> close()
            }
        }

        // 把这条移出合并气泡：先退场，动画完再摘视图
        fun remove(v: BubView) {
            val i = views.indexOf(v)
            if (i < 0) return
            views.removeAt(i)
            main.post(BubbleTask(i, this, v, 1))
        }

        fun close() {
            if (!shown) return
            shown = false
            if (win === this) win = null
            main.removeCallbacksAndMessages(this)
            main.removeCallbacksAndMessages(TAP)
            // The info banner belongs to the merged messages, so it goes too.
            Sug.hideBanner()
            val a = ObjectAnimator.ofPropertyValuesHolder(
                root,
                PropertyValuesHolder.ofFloat("alpha", root.alpha, 0f),
                PropertyValuesHolder.ofFloat("scaleX", root.scaleX, 0.6f),
                PropertyValuesHolder.ofFloat("scaleY", root.scaleY, 0.6f),
            )
            a.duration = 160L
            doOnEnd(a, WinSupplier(0, this))
            a.start()
            SLog.i("Bub: 合并气泡收起")
        }

        companion object {
            /** 单击待定（等第二下）的 token */
            private val TAP = Any()

            /**
             * 1 = switch to the next message, 2 = close, 0 = nothing. Mode 0 always switches; 1
             * closes on a downward swipe, 2 on an upward one, 3 on both. A swipe the mode does not
             * close on does nothing.
             */
            @JvmStatic
            fun swipeAction(mode: Int, down: Boolean): Int = when (mode) {
                0 -> 1
                1 -> if (down) 2 else 0
                2 -> if (down) 0 else 2
                3 -> 2
                else -> 0
            }

            /** 打开这条消息：把它的会话交还 Sug，按消息气泡的规则打开，然后移出合并气泡。 */
            @JvmStatic
            fun onBubViewAction(v: BubView): Any {
                Sug.pkg = v.pkg
                Sug.kPkg = v.pkg
                Sug.kChat = v.chat; Sug.kUin = v.uin; Sug.kType = v.type
                Sug.kNi = v.ni; Sug.kPi = v.pi; Sug.kUid = v.uid
                Sug.bubUid = v.bubUid
                Sug.bubbleUser = v.user
                Sug.kind = KIND_MSG
                try {
                    Sug.fire()
                } finally {
                    // Sug has no bubble of its own while the merged one is up.
                    Sug.kind = 0
                }
                val w = win ?: return Unit
                w.remove(v)
                if (w.views.isEmpty()) w.close()
                return Unit
            }

            /** 切到下一条：最上面这条放到最后。 */
            @JvmStatic
            fun onBubViewSecondaryAction(v: BubView): Any {
                val w = win ?: return Unit
                if (w.views.size < 2 || !w.views.remove(v)) return Unit
                w.views.add(v)
                w.restack()
                w.restartTimers()
                return Unit
            }

            /** 第 index 条移到它的叠放位置：后面的缩小、上移露出一截，第 3 条往后隐藏。 */
            @JvmStatic
            fun runViewTask(index: Int, w: Win, v: BubView) {
                if (w.views.indexOf(v) != index) return
                val s = 1f - 0.1f * index.coerceAtMost(2)
                v.view.animate()
                    .scaleX(s).scaleY(s)
                    .translationY(-(w.step * index + w.size * (1f - s) / 2f) * if (index < 3) 1f else 0f)
                    .alpha(if (index < 3) 1f else 0f)
                    .setDuration(180L)
                    .start()
            }

            /** 第 index 条退场：淡出并缩小，结束后摘掉视图。 */
            @JvmStatic
            fun runViewCleanup(index: Int, w: Win, v: BubView) {
                val a = ObjectAnimator.ofPropertyValuesHolder(
                    v.view,
                    PropertyValuesHolder.ofFloat("alpha", v.view.alpha, 0f),
                    PropertyValuesHolder.ofFloat("scaleX", v.view.scaleX, 0.5f),
                    PropertyValuesHolder.ofFloat("scaleY", v.view.scaleY, 0.5f),
                )
                // Later messages leave a little after earlier ones.
                a.startDelay = index * 20L
                a.duration = 150L
                doOnEnd(a, DispatchSupplier(w, v, 0))
                a.start()
            }

            @JvmStatic
            fun viewCallback(w: Win, v: BubView): Any {
                w.root.removeView(v.view)
                if (w.shown) w.restack()
                return Unit
            }

            /** 停留时间到：收起合并气泡。 */
            @JvmStatic
            fun runWinTask(w: Win) {
                SLog.i("Bub: 停留时间到")
                w.close()
            }

            /** 单击等满 0.2 秒没有第二下：打开最上面那条。 */
            @JvmStatic
            fun runWinFollowUp(w: Win) {
                if (!w.tapPending) return
                w.tapPending = false
                w.views.firstOrNull()?.let { BubViewSupplier(it, 0).invoke() }
            }

            /** 退场动画结束：摘掉窗口。 */
            @JvmStatic
            fun winCallback(w: Win): Any {
                try {
                    w.wm.removeViewImmediate(w.root)
                } catch (t: Throwable) {}
                w.views.clear()
                return Unit
            }
        }
    }
}
