package com.calrira.wiz

import android.graphics.Rect
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

object HandBar {

    private const val ANCHOR_OFF = 16

    private const val STALL_MS = 700L

    @Volatile private var modeHoldUntil = 0L

    private val convMap = ConcurrentHashMap<Int, Boolean>()

    private val leashMap = ConcurrentHashMap<Any, Bar>()

    class Base(val task: WeakReference<Any>, val scale: Float,
               val bounds: Rect, val orient: Int)

    class TaskSession(task: Any?) {
        val task: WeakReference<Any?> = WeakReference(task)
        @Volatile var closed = false
    }

    class Bar(
        val caption: Any?,
        val session: TaskSession,
        private val deliveryGen: AtomicLong
    ) {
        private var animAt = 0L
        private var animPlayed = false
        @Volatile private var built = false
        private var cLen = 0
        private var cvHStable = 0
        private var dirty = false
        var everShown = false
        private var firstSeenAt = 0L
        private var frameCb: Choreographer.FrameCallback? = null
        private var gAnchorX = 0f
        private var gAnchorY = 0f
        @Volatile private var geometryOk = false
        private var gScreenX = 0f
        private var gScreenY = 0f
        private var holdAt = 0L
        private var holdCanvasHeight = 0
        private var holdGeom = false
        private var holdVis: Rect? = null
        private var inner = false
        private var imageView: ImageView? = null
        private var land = false
        private var lastB: Rect? = null
        private var lastBeat = 0L
        private var lastCvH = 0
        private var lastCvW = 0
        private var lastOff = Int.MIN_VALUE
        private var lastTickAt = 0L
        private var lastVis: Rect? = null
        private var leashMatrix01 = 0f
        private var leashMatrix10 = 0f
        private var mStable = 0
        private var maxM = 0f
        private var openBounds: Rect? = null
        private var openScale = 0f
        private var rebuilding = false
        private var root: FrameLayout? = null
        private var surfaceControl: Any? = null
        @Volatile var stopped = false
        var task: Any? = null
        private var taskLeash: Any? = null
        private var thick = 0
        private var tickCount = 0L
        private var visible = false
        private var viewManager: Any? = null
        private var sideRight = false
        @Volatile var compact: Boolean = false
        private var supposedVisible = false
        private var leashMatrix00 = 1f
        private var leashMatrix11 = 1f
        private var minM = Float.MAX_VALUE
        private var leashX = 0f
        private var leashY = 0f
        private var lastS = -1f
        private var gScale = 0f

        /** 按横竖屏算出白条长度与粗细，设置内边距并重画白条位图。 */
        private fun padBar(f: Float) {
            val iv = imageView ?: return
            var len: Int
            if (land) {
                // Landscape length is half the canvas, held between dp(f, 110) and dp(f, 220),
                // plus dp(f, 20), and never longer than the canvas.
                len = minOf(maxOf((cLen * 0.5f).toInt(), dp(f, 110f)), dp(f, 220f)) + dp(f, 20f)
                if (len > cLen) len = cLen
            } else {
                len = minOf(dp(f, 120f), cLen)
            }
            val barThick = dp(f, 4f) + if (land) dp(f, 1f) else 0
            // Equal side padding centres the bar. The edge gap sits on the bottom when inner and
            // on the top otherwise, and the remaining thickness goes to the opposite side.
            val side = ((cLen - len) / 2).coerceAtLeast(0)
            val edge = dp(f, 9f)
            val rest = (thick - edge - barThick).coerceAtLeast(0)
            if (inner) {
                iv.setPadding(side, rest, side, edge)
            } else {
                iv.setPadding(side, edge, side, rest)
            }
            buildWhiteBmp(len, barThick)
            if (compact) applyBarColor()
        }

        /** 求手势锚点（画布坐标）及其对应的屏幕坐标。 */
        private fun prepare(view: View): Boolean {
            val cvW = view.width
            val cvH = view.height
            if (cvW <= 0 || cvH <= 0) return false
            val task = task ?: return false
            val b = Rt.callNoArg(task, "getBounds") as? Rect ?: return false
            val s0 = runCatching { Hooks.scaleOf(task) }.getOrDefault(0f)
            // A scale outside (0.05, 2] is treated as 1.
            val s = if (s0 > 0.05f && s0 <= 2f) s0 else 1f
            // For example, bounds width 540, s 1 and canvas width 1080 give 0.5. The result is
            // clamped to [0.1, 2].
            gScale = (b.width() * s / cvW).coerceIn(0.1f, 2f)

            val btn = regionOf(caption, "mBottomHandleButtonRegion")
                ?.takeIf { !it.isEmpty }
            // Anchor sources in order: the bottom handle button region, then the handle region,
            // then the bottom centre, ANCHOR_OFF dp above the bottom edge.
            var nx = btn?.exactCenterX() ?: Float.NaN
            var ny = btn?.exactCenterY() ?: Float.NaN
            if (nx.isNaN()) {
                val r = handleRegion(caption)
                if (r != null && !r.isEmpty) {
                    nx = r.exactCenterX()
                    ny = r.exactCenterY()
                }
            }
            if (nx.isNaN()) {
                val density = view.resources.displayMetrics.density
                nx = cvW / 2f
                ny = cvH - ANCHOR_OFF * density
            }
            gAnchorX = nx
            gAnchorY = ny
            // Canvas anchor scaled into screen space and offset by the task bounds. For example,
            // anchor x 540 at scale 0.5 with bounds.left 100 gives 370.
            gScreenX = nx * gScale + b.left
            gScreenY = ny * gScale + b.top
            return true
        }

        private fun rebuild() {
            // Re-entry guard. Each step is wrapped in runCatching so rebuilding is always reset,
            // and update runs afterwards on the UI thread.
            if (rebuilding) return
            rebuilding = true
            runCatching { release() }
            runCatching { ensure() }
            rebuilding = false
            onUi { runCatching { update(null, null) } }
        }

        private fun refreshBase(s: Float, v: Rect?) {
            val t = task ?: return
            if (v == null || v.width() <= 0) return
            // A scale inside (0.05, 0.99) records a new base. Any other scale reuses the stored
            // base, and without one nothing changes.
            val base: Base? = if (s > 0.05f && s < 0.99f) putBase(t, s, v) else baseOf(t)
            if (base == null) return
            openScale = base.scale
            openBounds = Rect(base.bounds)
            val tid = runCatching { Win.taskId(t) }.getOrDefault(0)
            // The cached state for this task id wins over the task state and the live scale. A
            // task id of 0 or below skips the cache.
            val cached = if (tid > 0) convMap[tid] else null
            when {
                cached != null -> applyCompact(cached)
                taskStateOf(t) == 1 -> applyCompact(true)
                else -> {
                    val liveS = runCatching { Hooks.scaleOf(t) }.getOrDefault(0f)
                    // Compact when the live scale is at least 99% of the base scale.
                    if (liveS > 0.05f && liveS < 2f) applyCompact(liveS >= base.scale * 0.99f)
                }
            }
        }

        private fun screenHeight(): Int {
            val view = caption as? View ?: return 0
            return view.resources.displayMetrics.heightPixels
        }

        private fun screenWidth(): Int {
            val view = caption as? View ?: return 0
            return view.resources.displayMetrics.widthPixels
        }

        private fun startTicking() {
            // Only the session owner ticks, and only one callback chain runs at a time.
            if (!ownsSession() || frameCb != null) return
            val ch = try { Choreographer.getInstance() }
                     catch (e: Throwable) { null }
                ?: run {
                    SLog.i("HandBar: 拿不到 Choreographer，只能靠系统回调")
                    return
                }
            val cb = object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    // A callback that is no longer the current one (after release or restart
                    // cleared or replaced frameCb) returns without reposting, so its chain ends
                    // here.
                    if (frameCb !== this) return
                    try {
                        lastTickAt = SystemClock.uptimeMillis()
                        tickCount++
                        runCatching { update(null, null) }
                            .onFailure { SLog.i("HandBarDiag: tick 异常 ${it.javaClass.simpleName}") }
                        val beatNow = SystemClock.uptimeMillis()
                        // Heartbeat log at most once every 2000 ms.
                        if (beatNow - lastBeat > 2000L) {
                            lastBeat = beatNow
                            SLog.i("HandBarBeat: n=$tickCount b=$lastB vis=$supposedVisible land=$land"
                                + " sideR=$sideRight lastS=$lastS ime=${runCatching { Hooks.imeShown() }.getOrElse { false }}")
                        }
                    } catch (e: Throwable) {
                        runCatching { SLog.i("HandBarDiag: doFrame 异常 ${e.javaClass.simpleName}") }
                    }
                    // Checked again after update, because update can release or rebuild this bar.
                    // The callback reposts itself only while it is still current and the session
                    // is still owned.
                    if (frameCb !== this || !ownsSession()) return
                    runCatching { ch.postFrameCallback(this) }
                }
            }
            frameCb = cb
            runCatching { ch.postFrameCallback(cb) }
                .onFailure { SLog.i("HandBarDiag: 首帧投递失败 ${it.javaClass.simpleName}") }
            SLog.i("HandBar: 已启动每帧轮询")
        }

        /** 双模式：按当前缩放比对照开窗基准决定是否切换外观。 */
        private fun updateDualMode(s: Float, z: Boolean) {
            if (!Cfg.dualMode() || !z) return
            // modeHoldUntil suppresses mode switches until that uptime.
            if (SystemClock.uptimeMillis() < modeHoldUntil) return
            if (s <= 0.05f || s > 2f || !supposedVisible) return
            val zoom = runCatching { zoomState(task) }.getOrDefault(-1)
            if (zoom != 1) return
            val open = openScale
            // A scale below half the open-window scale is ignored.
            if (open > 0f && s < 0.5f * open) return
            if (open <= 0f) {
                // With no base yet, one is captured only after the bar has shown, the scale is
                // below 0.99 and mStable is at least 2.
                if (everShown && !(s >= 0.99f) && mStable >= 2) {
                    val b = Rt.callNoArg(task, "getBounds")
                    refreshBase(s, b as? Rect)
                    if (!(openScale <= 0f)) {
                        applyCompact(true)
                        SLog.i("HandBar: 开窗基准 open=$openScale bounds=$openBounds")
                        return
                    }
                }
            } else if (!(s >= 0.99f) || !(open < 0.985f)) {
                val t = task
                if (t != null) evalModeState(t, s, open)
            }
        }

        /** 每帧回调是否仍在按时运行。 */
        fun alive(): Boolean {
            // Alive only if a frame tick ran within the last STALL_MS (700 ms). A built bar whose
            // callback has stopped reports false.
            return !stopped && built && frameCb != null &&
                lastTickAt != 0L &&
                SystemClock.uptimeMillis() - lastTickAt < STALL_MS
        }

        fun applyCompact(c: Boolean) {
            // True when the value changes. The per-task cache is written on every call, but the
            // colour is reapplied only on a change.
            val wasCompact = compact != c
            compact = c
            val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
            if (tid > 0) convMap[tid] = c
            if (wasCompact) onUi { applyBarColor() }
        }

        fun ensure() {
            if (ownsSession() && !built) build()
        }

        /**
         * visible and dirty are set even when there is no valid surface. Transaction failures are
         * swallowed.
         */
        fun hideNow() {
            visible = false
            dirty = true
            val sc = surfaceControl ?: return
            if (!Rf.isValid(sc)) return
            try {
                val tx = Rf.newTx()
                if (tx != null) {
                    Rf.txVis?.invoke(tx, sc, false)
                    Rf.txAlpha?.invoke(tx, sc, 0f)
                    Rf.txApply?.invoke(tx)
                    Rf.txClose?.invoke(tx)
                }
            } catch (e: Throwable) {
            }
        }

        fun holdForIme() {
            if (stopped) return
            holdGeom = true
            holdAt = SystemClock.uptimeMillis()
            holdCanvasHeight = lastCvH
            holdVis = lastVis?.let { Rect(it) }
            cvHStable = 0
            mStable = 0
            firstSeenAt = 0L
            animPlayed = false
            animAt = 0L
            lastVis = null
            hideNow()
        }

        fun notifySize(lastCvW: Int, lastCvH: Int) {
            if (lastCvW <= 0 || lastCvH <= 0) return
            val prevH = this.lastCvH
            // The first size report only records the size. A later change hides the bar and
            // restarts its appearance timing.
            if (prevH != 0 && (prevH != lastCvH || this.lastCvW != lastCvW)) {
                visible = false
                animPlayed = false
                animAt = 0L
                firstSeenAt = 0L
                cvHStable = 0
                hideNow()
            }
            this.lastCvH = lastCvH
            this.lastCvW = lastCvW
        }

        fun onLeashMatrix(m00: Float, m01: Float, m10: Float, m11: Float) {
            // A matrix with both diagonal terms near zero is ignored. minM and maxM track the
            // range of |m00|.
            if (abs(m00) < 0.001f && abs(m11) < 0.001f) return
            leashMatrix00 = m00; leashMatrix01 = m01
            leashMatrix10 = m10; leashMatrix11 = m11
            val s = abs(m00)
            if (s > 0.001f) { if (s < minM) minM = s; if (s > maxM) maxM = s }
        }

        fun onLeashPos(leashX: Float, leashY: Float) {
            this.leashX = leashX
            this.leashY = leashY
        }

        fun release() {
            geometryOk = false
            // The shared counter is advanced on both release and stop.
            deliveryGen.incrementAndGet()
            val tid = runCatching { Win.taskId(task) }.getOrDefault(-1)
            SLog.i("HandBar: 白条释放 task=$tid")
            // Two-argument remove drops the entry only while it still maps to this bar.
            taskLeash?.let { leashMap.remove(it, this) }
            frameCb = null
            lastB = null
            lastS = -1f
            lastOff = 0
            // References are taken before the fields are cleared, and released afterwards. The
            // surface is released only while it is still valid.
            val selfSc = surfaceControl
            val vm = viewManager
            surfaceControl = null
            viewManager = null
            root = null
            imageView = null
            built = false
            visible = false
            lastVis = null
            firstSeenAt = 0L
            runCatching { Rf.vmRelease?.invoke(vm) }
            if (selfSc != null && Rf.isValid(selfSc)) {
                runCatching { Rf.scRelease?.invoke(selfSc) }
            }
        }

        fun restart() {
            if (!ownsSession()) return
            // Clearing frameCb lets startTicking post a fresh callback, and the old one stops at
            // its identity check. Zeroing lastTickAt keeps alive() false until the new chain
            // ticks.
            frameCb = null
            lastTickAt = 0L
            ensure()
            startTicking()
            hideNow()
        }

        fun startTick() {
            startTicking()
        }

        fun stop() {
            stopped = true
            geometryOk = false
            deliveryGen.incrementAndGet()
            hideNow()
        }
    }
}
