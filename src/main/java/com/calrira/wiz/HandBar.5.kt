package com.calrira.wiz

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object HandBar {
    private const val BAR_MAX_W = 180
    private const val BAR_H = 46
    private const val LOG_TAG = "HandBar"
    private const val DIAG_TAG = "HandBarDiag"
    private const val DIAG_INTERVAL = 900L
    @Volatile private var lastCaptionAt: Long = 0L
    @Volatile private var modeHoldUntil: Long = 0L

    private val taskSessions = ConcurrentHashMap<Int, TaskSession>()
    private val forwarding = ThreadLocal<Boolean>()
    private val leashMap = ConcurrentHashMap<Any, Bar>()

    /** Caption 层拖动条实例。 */
    class Bar(
        private val caption: Any,        // caption View（触摸转发目标）
        private val session: TaskSession
    ) {
        private var task: Any? = null
        private val deliveryGen = AtomicLong()
        private var sc: Any? = null   // 该 Bar 专属的 layer SurfaceControl
        private var vm: Any? = null   // 该 Bar 专属的 ExtraViewManager
        private var root: FrameLayout? = null
        private var iv: ImageView? = null
        private var nativeDw: Drawable? = null
        @Volatile private var built = false

        private var cLen = 0          // 胶囊长边（px）
        private var thick = 0         // 胶囊粗细（px）
        private var gAnchorX = 0f     // 触摸转发的锚点 X
        private var gAnchorY = 0f     // 触摸转发的锚点 Y

        private var whiteBmp: Bitmap? = null
        private var whiteBmpLen = 0
        private var whiteBmpThick = 0

        // ACTION_DOWN 时由 prepare 捕获，后续 MOVE/UP 复用同一份快照。
        @Volatile private var gOk = false
        private var gDownRawX = 0f
        private var gDownRawY = 0f
        private var gDownAt = 0L
        private var gAxis = 0     // 0=未定轴 2=锁定竖直方向
        private var gScreenX = 0f
        private var gScreenY = 0f
        private var land = false
        private var sideRight = true
        private var gScale = 1f

        private var parentObj: Any? = null
        private var parentIsTask = false
        private var taskLeash: Any? = null
        @Volatile private var stopped = false

        // --- instance-local 诊断节流 ---
        private var lastDiagAt = 0L
        private var lastB: Rect? = null
        private var leashX = Float.NaN
        private var leashY = Float.NaN
        private var m00 = 1f
        private var m01 = 0f
        private var m10 = 0f
        private var m11 = 1f

        // === 构建（一次性） ===

        private fun build() {
            val t = task ?: return
            val ctx = Rt.callNoArg(caption, "getContext") as? Context ?: return
            taskLeash = Rt.callNoArg(t, "getSurfaceControl")
            taskLeash?.let { leashMap[it] = this }
            parentIsTask = false
            val pa = Rt.callNoArg(t, "getDisplayArea")
            val parent = Rt.callNoArg(pa, "getSurfaceControl") ?: return
            parentObj = parent

            // task bounds → 胶囊长边；非 Rect 或空 bounds 时放弃
            val tb = Rt.callNoArg(t, "getBounds") as? Rect ?: return
            if (tb.isEmpty) return
            val density = ctx.resources.displayMetrics.density
            val baseW = minOf(tb.width(), tb.height())
            // The long side is 180dp, capped by the task's short side, but that cap is never below
            // 80dp. At density 2 with a 300×600 task, the result is min(360, max(300, 160)) =
            // 300px.
            cLen = dp(density, BAR_MAX_W.toFloat()).coerceAtMost(baseW.coerceAtLeast(dp(density, 80f)))
            thick = dp(density, BAR_H.toFloat())

            val sc = newLayer(parent) ?: return

            val frameLayout = FrameLayout(ctx).apply {
                setOnTouchListener { _, me -> forward(me) }
            }
            val iv = ImageView(ctx).apply { scaleType = ImageView.ScaleType.FIT_XY }
            nativeDw = nativeDrawable() ?: fallback()
            whiteBmp = null; whiteBmpLen = 0; whiteBmpThick = 0
            iv.setImageDrawable(nativeDw)
            val lp = FrameLayout.LayoutParams(cLen, thick, Gravity.CENTER)
            frameLayout.addView(iv, lp)

            val vm = newViewManager(ctx)
            if (vm == null) {
                // 建 ViewManager 失败：释放已建的 layer
                runCatching { Rf.scRelease?.invoke(sc, null) }
                return
            }
            this.sc = sc; this.vm = vm
            root = frameLayout; this.iv = iv
            applyBarColor()
            land = isLandscape()
            applyDims()
            applyView(vm, sc, frameLayout, dp(density, BAR_H.toFloat()))
            // The layer stays hidden until the tick shows it. The z-order Int.MAX_VALUE - 2 keeps
            // it above the parent's other children.
            built = true
            val ssS = runCatching {
                Rf.newTx()?.also { tx ->
                    Rf.txLayer?.invoke(tx, sc, Int.MAX_VALUE - 2)
                    Rf.txVis?.invoke(tx, sc, false)
                    Rf.txApply?.invoke(tx, null); Rf.txClose?.invoke(tx, null)
                }
                null
            }.getOrElse { it }
            if (ssS != null) SLog.e("$LOG_TAG: 初始层级设置失败", ssS)
            // The value is -1 when no caption creation time has been recorded.
            val lag = if (lastCaptionAt > 0) SystemClock.uptimeMillis() - lastCaptionAt else -1L
            SLog.i("$LOG_TAG: 已建立 layer w=$cLen thick=$thick 距 caption 创建 ${lag}ms")
            startTicking()
        }

        private fun buildWhiteBmp(w: Int, h: Int) {
            // The bitmap is rebuilt only when the size changes or when none has been built yet.
            if (w <= 0 || h <= 0 || (whiteBmp != null && whiteBmpLen == w && whiteBmpThick == h)) return
            val bmpS = runCatching {
                val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                // A radius of half the height gives fully rounded ends.
                val radius = h / 2f
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
                canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, paint)
                nativeDw?.also { d -> d.setBounds(0, 0, w, h); d.draw(canvas) }
                whiteBmp = bmp; whiteBmpLen = w; whiteBmpThick = h
                null
            }.getOrElse { it }
            if (bmpS != null) SLog.e("$LOG_TAG: 白条位图生成失败", bmpS)
        }

        // === visible 判定 ===

        private fun computeVisible(t: Any): Boolean {
            if (!isLiveFlexibleTask(t)) return false
            // If reading the mode fails, it falls back to -1, which does not hide the bar.
            val windowingMode = runCatching { zoomState(t) }.getOrDefault(-1)
            if (windowingMode > 1) return false

            (caption as? View)?.let { if (it.width <= 0 && it.height <= 0) return false }
            // With no bounds or screen size known yet, the bar counts as visible.
            val b = lastB ?: return true
            if (b.width() <= 0) return true
            val sw = screenWidth().toFloat()
            if (sw <= 0f) return true
            // 胶囊在屏幕内的可见宽度至少占 45%
            val visible = minOf(b.right.toFloat(), sw) - maxOf(b.left.toFloat(), 0f)
            // Example: width 200 with left at -120 gives 80 visible pixels. That is below 90, so
            // the bar is hidden.
            return visible >= b.width() * 0.45f
        }

        private fun diag(s: String) {
            val now = SystemClock.uptimeMillis()
            // Logs at most once every 900ms per bar.
            if (now - lastDiagAt < DIAG_INTERVAL) return
            lastDiagAt = now
            SLog.i("$DIAG_TAG: $s")
        }

        // Rounds to the nearest pixel and never returns zero. For example, 46dp at density 2.625
        // gives 121px.
        private fun dp(density: Float, v: Float) = (v * density + 0.5f).toInt().coerceAtLeast(1)

        private fun fallback(): Drawable = GradientDrawable().apply {
            setColor(0xCCFFFFFF.toInt()); cornerRadius = 6f
        }

        // === 转发 + 几何缓存（ACTION_DOWN prepare / MOVE+UP 复用 + dispatchTouchEvent） ===

        private fun forward(me: MotionEvent): Boolean {
            val bar = this
            // The generation is captured before the event is built. The runnable compares it again
            // at delivery, so a delivery posted under an older generation is dropped.
            val l = bar.deliveryGen.get()
            return runCatching {
                if (!(bar.built && bar.ownsSession() && isLiveFlexibleTask(bar.task))) {
                    bar.gOk = false; return false
                }
                val d = bar.caption as? View ?: return false
                when (me.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        val task = bar.task
                        if (task == null || !bar.computeVisible(task)) return false
                        modeHoldUntil = 0L
                        bar.gDownRawX = me.rawX; bar.gDownRawY = me.rawY; bar.gDownAt = me.eventTime
                        bar.gAxis = 0
                        bar.gOk = bar.prepare(d)
                        if (!bar.gOk) return false
                    }
                }
                // A MOVE or UP without a successful DOWN snapshot is not forwarded.
                if (!bar.gOk) return false

                // === derive screen delta from raw coordinates ===
                var sx = me.rawX - bar.gDownRawX
                var sy = me.rawY - bar.gDownRawY
                val dt = d.resources.displayMetrics.density.coerceAtLeast(1f)

                // === axis lock: suppress cross-axis jitter once one axis dominates ===
                if (bar.land) {
                    if (bar.gAxis == 0) {
                        val ax = kotlin.math.abs(sx)
                        val ay = kotlin.math.abs(sy)
                        // Locks to the vertical axis once the vertical travel is at least 16dp and
                        // more than 1.6 times the horizontal travel. At density 2 this needs ay ≥
                        // 32px, so ax=10, ay=40 locks.
                        if (ay >= 16f * dt && ay > ax * 1.6f) bar.gAxis = 2
                    }
                    // Until the vertical lock happens, only horizontal travel is kept. After the
                    // lock, only vertical travel is kept for the rest of the gesture.
                    if (bar.gAxis == 2) sx = 0f else sy = 0f
                    // Inverse-map screen delta → local coordinate frame of the landscape view
                    val sd = if (bar.sideRight) 1f else -1f
                    // Rotates the screen delta by 90° into the landscape view's frame, with the
                    // direction set by sideRight. With sideRight, a drag of sx=0, sy=50 becomes
                    // lx=50, ly=0; on the other side it becomes lx=-50.
                    val lx = sy * sd; val ly = -sx * sd
                    sx = lx; sy = ly
                }

                val baseX = if (bar.land) bar.gScreenX else bar.gAnchorX
                val baseY = if (bar.land) bar.gScreenY else bar.gAnchorY
                val mx = baseX + sx
                val my = baseY + sy
                val ax = bar.gAnchorX + sx
                val ay = bar.gAnchorY + sy
                val ev = MotionEvent.obtain(me.downTime, me.eventTime, me.action, mx, my, me.metaState)
                runCatching { ev.source = me.source }
                // The event is built at the screen-based point (mx, my) and then shifted to the
                // anchor-based point (ax, ay). In portrait the base is the anchor, so the shift is
                // zero.
                ev.offsetLocation(ax - mx, ay - my)
                if (me.actionMasked == MotionEvent.ACTION_UP) {
                    SLog.r(DIAG_TAG, "FWD land=${bar.land} sideR=${bar.sideRight} sx=${(me.rawX - bar.gDownRawX).toInt()} sy=${(me.rawY - bar.gDownRawY).toInt()} axis=${bar.gAxis} scale=${bar.gScale}", 300L)
                }

                // 在 caption 所在线程派发；代次/会话已失效或 View 已脱离窗口则丢弃
                val r = Runnable {
                    try {
                        if (l == bar.deliveryGen.get() && bar.built && bar.ownsSession() &&
                            isLiveFlexibleTask(bar.task) && d.isAttachedToWindow) {
                            // The flag marks a forwarded dispatch on this thread. It is always
                            // removed in finally, so it cannot leak into a later event.
                            forwarding.set(true)
                            runCatching { d.dispatchTouchEvent(ev) }
                        }
                    } finally {
                        forwarding.remove()
                        // The runnable owns the obtained event and always recycles it, whether it
                        // dispatched or dropped it.
                        ev.recycle()
                    }
                }

                val looper = runCatching { d.handler?.looper }.getOrNull()
                // On the caption's own looper the event is dispatched synchronously instead of
                // being posted.
                if (looper != null && looper === Looper.myLooper()) {
                    r.run()
                } else {
                    val posted = looper != null && runCatching { d.post(r) }.getOrDefault(false)
                    // If the post fails or there is no looper, the runnable never runs, so the
                    // event has to be recycled here.
                    if (!posted) runCatching { ev.recycle() }
                }
                if (me.actionMasked == MotionEvent.ACTION_UP || me.actionMasked == MotionEvent.ACTION_CANCEL) {
                    // UP and CANCEL end the gesture, so the next gesture must start with a fresh
                    // DOWN.
                    bar.gOk = false
                }
                true
            }.getOrElse { e ->
                SLog.r(LOG_TAG, "转发触摸异常 ${e.javaClass.simpleName}", 1_000L); bar.gOk = false; false
            }
        }

        private fun isLandscape(): Boolean {
            val view = caption as? View
            // The display rotation is preferred. Comparing metric width and height is used only
            // when the view has no display.
            val rotation = view?.display?.rotation
            if (rotation != null) {
                return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
            }
            val metrics = view?.resources?.displayMetrics
            return metrics != null && metrics.widthPixels > metrics.heightPixels
        }

        // === 创建工具（均容错，失败返 null） ===

        private fun newLayer(parent: Any): Any? = runCatching {
            val sc = Rf.bCtor?.newInstance(null) ?: return null
            Rf.bName?.invoke(sc, "AcmeHandBar")
            Rf.bParent?.invoke(sc, parent)
            Rf.bHidden?.invoke(sc, true)
            Rf.bContainer?.invoke(sc, null)
            Rf.bBuild?.invoke(sc, null)
        }.getOrElse {
            SLog.e("$LOG_TAG: 建 layer 失败", it); null
        }

        private fun newViewManager(ctx: Context): Any? = runCatching {
            val ss = Rf.ssCtor?.newInstance(null) ?: return null
            Rf.vmCtor?.newInstance(ctx, ctx.resources.configuration, ss)
        }.getOrElse {
            SLog.e("$LOG_TAG: 建 ExtraViewManager 失败", it); null
        }

        /**
         * Copies a Drawable from the native caption: first the background of mBottomHandleLongView,
         * otherwise the image of mBottomHandleView. Returns null if neither is available.
         */
        private fun nativeDrawable(): Drawable? {
            val self = caption
            val longBg = Rt.get(self, "mBottomHandleLongView") as? View
            longBg?.background?.let { source ->
                return runCatching { source.constantState?.newDrawable()?.mutate() ?: source.mutate() }
                    .getOrNull()
            }
            val handle = Rt.get(self, "mBottomHandleView") as? ImageView
            val source = handle?.drawable ?: return null
            return runCatching {
                source.constantState?.newDrawable()?.mutate() ?: source.mutate()
            }.getOrNull()
        }

        private fun ownsSession(): Boolean {
            val t = task ?: return false
            // Both checks are required: the session must still hold this exact task, and the
            // registry must still map the task id to this session.
            return !stopped && !session.closed && session.task.get() === t &&
                taskSessions[Win.taskId(t)] === session
        }

        private fun leashReady(): Boolean =
            !leashX.isNaN() && !leashY.isNaN() && (kotlin.math.abs(m00) > 0.05f || kotlin.math.abs(m11) > 0.05f)

        private fun leashSigOf(): Int {
            // Raw bits keep NaN and -0 distinct, so any change in position or matrix changes the
            // signature.
            var result = java.lang.Float.floatToRawIntBits(leashX)
            result = 31 * result + java.lang.Float.floatToRawIntBits(leashY)
            result = 31 * result + java.lang.Float.floatToRawIntBits(m00)
            result = 31 * result + java.lang.Float.floatToRawIntBits(m01)
            result = 31 * result + java.lang.Float.floatToRawIntBits(m10)
            result = 31 * result + java.lang.Float.floatToRawIntBits(m11)
            return result
        }
    }
}
