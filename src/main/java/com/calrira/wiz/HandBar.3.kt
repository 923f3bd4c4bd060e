package com.calrira.wiz

import android.graphics.Rect
import android.os.SystemClock
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

object HandBar {

    private val bars = LinkedHashMap<Any, Bar>()

    private val forwarding = ThreadLocal<Boolean>()

    @JvmStatic
    fun isConvenient(caption: Any?): Boolean {
        // A per-task value in convMap takes precedence over the caption's own bar. An unknown
        // caption counts as compact.
        if (caption == null) return true
        val task = runCatching { Rt.get(caption, "mTask") }.getOrNull()
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        if (tid > 0) convMap[tid]?.let { return it }
        return synchronized(bars) { bars[caption]?.compact ?: true }
    }

    @JvmStatic
    fun isConvenientOrNull(caption: Any?): Boolean? {
        if (caption == null) return null
        val task = runCatching { Rt.get(caption, "mTask") }.getOrNull()
        // When the task id cannot be read it is 0, and only the caption's own bar is consulted.
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        if (tid > 0) convMap[tid]?.let { return it }
        // Null means nothing is known, unlike isConvenient, which defaults to true.
        return synchronized(bars) { bars[caption]?.compact }
    }

    @JvmStatic
    fun isForwardingNow(): Boolean = forwarding.get() == true

    private fun isLiveFlexibleTask(task: Any?): Boolean {
        if (task == null) return false
        val c = controller ?: return false
        runCatching {
            // All three checks must hold. Any failure counts as not live.
            val contain = Rt.callLoose(c, "containFlexibleTask", task) == true
            if (contain
                && Rt.callLoose(c, "isTaskInFlexibleScenario", task) == true
                && Rt.callLoose(task, "shouldBeVisible", null) == true
            ) return true
        }
        return false
    }

    @Volatile private var installed = false

    @JvmStatic
    fun keepHidden(caption: Any?) {
        if (caption == null || !installed || !Cfg.handBar()) return
        if (synchronized(bars) { bars.containsKey(caption) }) onUi { runCatching { hideNative(caption) } }
    }

    // Raises the default flexible scale to the task's current ratio maximum when that is larger.
    private fun onFlexDefaultScale(xmp: XMP) {
        if (!Cfg.openMax()) return
        val dt = xmp.thisObject ?: return
        val ratio = (xmp.args.getOrNull(0) as? Number)?.toFloat() ?: return
        val def = (xmp.result as? Number)?.toFloat() ?: return
        if (ratio <= 0f || !def.isFinite()) return
        val default = (Rt.callLoose(dt, "getCurrRatioMaxFlexibleScale", ratio) as? Number)?.toFloat() ?: return
        // Only raises, within (0.05, 2.0]. For example, def 0.8 and ratio maximum 1.2 gives 1.2,
        // while 2.5 is ignored.
        if (default > def && default > 0.05f && default <= 2.0f) {
            xmp.setResult(default)
            SLog.r("OpenMax", "flexDefault $def -> $default ratio=$ratio", 500L)
        }
    }

    private const val F_INTERVAL_MS = 4L
    @Volatile private var controller: Any? = null

    @Volatile private var lastCaption: Any? = null
    @Volatile private var lastCaptionAt = 0L
    private val deadCaps = WeakHashMap<Any, Long>()
    private val capBornAt = WeakHashMap<Any, Long>()
    private val deadNeverShown = WeakHashMap<Any, Boolean>()
    private val deadTasks = HashMap<Int, Long>()

    private val taskSessions = ConcurrentHashMap<Int, TaskSession>()

    class TaskSession(task: Any?) {
        val task = WeakReference(task)
        @Volatile var closed = false
    }

    class ReopenPermit(task: Any, val previous: TaskSession) {
        val task = WeakReference(task)
        @Volatile var entered: TaskSession? = null
    }

    class Base(val task: WeakReference<Any>, val scale: Float, val bounds: Rect, val orient: Int)

    private val bases = HashMap<Int, Base>()

    private val convMap = ConcurrentHashMap<Int, Boolean>()

    private val modeStates = ConcurrentHashMap<Int, ModeState>()

    private fun onMaskRegion(xmp: XMP) { maskNativeRegion(xmp) }

    private fun maskNativeRegion(param: XMP) {}

    // Rejects touches that land on the native bottom handle.
    private fun onHandleTouch(bar: HandBar, param: XMP) {
        if (!Cfg.handBar()) return
        // Touches being forwarded must reach the handle, so they are not rejected.
        if (forwarding.get() == true) return
        val dt = param.thisObject ?: return
        val x = param.args.getOrNull(0) as? Number ?: return
        val y = param.args.getOrNull(1) as? Number ?: return
        // Falls back to the edge-scale region when no handle-button region exists.
        val cross = bar.regionOf(dt, "mBottomHandleButtonRegion")
            ?: bar.regionOf(dt, "mBottomEdgeScaleBoundRegion")
            ?: return
        if (cross.isEmpty) return
        if (cross.contains(x.toInt(), y.toInt())) param.setResult(false)
    }

    private fun onFrameRectArg3(bar: HandBar, xmp: XMP) {
        bar.onFrame(xmp.args.getOrNull(0), xmp.args.getOrNull(1), xmp.args.getOrNull(3) as? Rect)
    }

    private fun onFrameRectArg2(bar: HandBar, xmp: XMP) {
        bar.onFrame(xmp.args.getOrNull(0), xmp.args.getOrNull(1), xmp.args.getOrNull(2) as? Rect)
    }

    private fun attachHook(bar: HandBar, param: XMP) {
        if (!Cfg.handBar()) return
        val dt = param.thisObject ?: return
        val task = Rt.get(dt, "mTask") ?: return
        attach(dt, task, null)
        runCatching { bar.hideNative(dt) }
    }

    private fun markConvenient(task: Any?) {
        synchronized(bars) {
            for (bar in bars.values) {
                // Matched by identity, not equals.
                if (bar.task === task) bar.applyCompact(true)
            }
        }
    }

    private var lastFrameTask: Any? = null

    private var lastFrameAt = 0L

    // Only the caller whose map swap succeeds gets the new session.
    private fun newSession(tid: Int, task: Any, previous: TaskSession?, permit: ReopenPermit?): TaskSession? {
        val fresh = TaskSession(task)
        val won = if (previous == null) taskSessions.putIfAbsent(tid, fresh) == null
        else taskSessions.replace(tid, previous, fresh)
        if (!won) return null
        // Recorded before the UI-thread step so the permit holder sees the session it opened.
        permit?.entered = fresh
        onUi { enterSession(tid, fresh, previous, task) }
        return fresh
    }

    private fun enterSession(tid: Int, session: TaskSession, previous: TaskSession?, task: Any?) {
        // Runs later on the UI thread, so it gives up if another session replaced this one or it
        // was closed in between.
        if (taskSessions[tid] !== session || session.closed) return
        deadTasks.remove(tid)
        // Captions of this task marked dead earlier are revived, since the task is live again.
        for (c in deadCaps.keys.toList()) {
            if (Rt.get(c, "mTask") === task) {
                deadCaps.remove(c)
                deadNeverShown.remove(c)
            }
        }
        // Per-task mode, convenience and base state is reset only when replacing an older session,
        // not on first entry.
        if (previous != null) {
            convMap.remove(tid)
            modeStates.remove(tid)
            synchronized(bases) { bases.remove(tid) }
        }
        SLog.i("HandBar: 建立新会话 task=$tid")
    }

    private fun onDestroyed(task: Any) {
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        val session = taskSessions[tid]
        // A different task object holds this id's session, so this destroy is stale and is
        // ignored.
        if (session != null && session.task.get() !== task) return
        val bar = findBar(task)
        bar?.stop()
        // The bar is stopped at once, but teardown runs only if the session is unchanged when the
        // UI thread gets to it.
        onUi { if (taskSessions[tid] === session) onDestroyedOnUi(task, bar) }
    }

    private fun onDestroyedOnUi(task: Any, bar: Bar?) {
        runCatching {
            val tid = Win.taskId(task)
            if (tid > 0) { convMap.remove(tid); modeStates.remove(tid); synchronized(bases) { bases.remove(tid) } }
        }
        if (bar == null) return
        // Another bar may now own this caption, and that one must not be released.
        if (synchronized(bars) { bars[bar.caption] } !== bar) return
        SLog.i("HandBar: detach(task 销毁) task=${runCatching { Win.taskId(task) }.getOrDefault(-1)}")
        val key = bar.caption
        val b = synchronized(bars) { bars.remove(key) }
        if (b != null) runCatching { b.release() }
    }

    @JvmStatic
    fun noteCaption(caption: Any?) {
        if (caption != null) {
            val now = SystemClock.uptimeMillis()
            lastCaption = caption
            lastCaptionAt = now
            capBornAt[caption] = now
        }
    }

    // Frames for the same task closer than F_INTERVAL_MS apart are dropped.
    private fun onFrame(tx: Any?, task: Any?, rect: Rect?) {
        if (!Cfg.handBar()) return
        val now = SystemClock.uptimeMillis()
        // Throttles per task: a frame for the same task less than 4 ms after the previous one is
        // dropped. A null task is never throttled.
        if (task != null && task === lastFrameTask && now - lastFrameAt < F_INTERVAL_MS) return
        lastFrameAt = now
        lastFrameTask = task
        val bar = findBar(task) ?: return
        onUi {
            // The bar may have been detached before this runs, so it is checked again on the UI
            // thread.
            if (synchronized(bars) { bars[bar.caption] } === bar) onFrameOnUi(tx, task, rect)
        }
    }

    private fun onFrameOnUi(tx: Any?, task: Any?, rect: Rect?) {
        val bar = findBar(task)
        if (bar == null) {
            val dbgTid = runCatching { Win.taskId(task) }.getOrDefault(-1)
            val n = bars.size
            SLog.r(
                "HandBarDiag", "F 没有对应 Bar task=$dbgTid bars=$n", 2000L
            )
            return
        }
        SLog.r("HandBarDiag", "F tx=${tx != null} rect=${rect}", 800L)
        runCatching { bar.update(tx, rect) }.onFailure { t ->
            SLog.e("HandBar: 跟随失败", t)
        }
    }

    @JvmStatic
    fun onImeChanged(visible: Boolean) {
        if (!installed || !Cfg.handBar()) return
        if (synchronized(bars) { bars.isEmpty() }) return
        onUi {
            // Copied under the lock so holdForIme runs without holding it.
            for (b in synchronized(bars) { bars.values.toList() }) {
                runCatching { b.holdForIme() }.onFailure { SLog.r("HandBar", "输入法撤条异常 ${it.javaClass.simpleName}", 2000L) }
            }
            SLog.i("HandBar: 输入法${if (visible) "弹出" else "收起"} → 撤条，等几何落定")
        }
    }

}
