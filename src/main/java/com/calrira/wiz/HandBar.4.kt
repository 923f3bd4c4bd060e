package com.calrira.wiz

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

object HandBar {
    private var alphaSet: Method? = null
    @Volatile private var controller: Any? = null
    @Volatile private var enterHooked = false
    @Volatile private var launchHooked = false
    @Volatile private var listener: Any? = null
    @Volatile private var listenerCls: Class<*>? = null
    @Volatile private var listenerReg = false
    @Volatile private var txHits = 0
    private val bars = LinkedHashMap<Any, Bar>()
    private val nativeAlpha = WeakHashMap<View, Float>()
    private val hiddenAt = WeakHashMap<Any, Long>()
    private val deadTasks = HashMap<Int, Long>()
    private val taskSessions = ConcurrentHashMap<Int, TaskSession>()
    private val reopenPermits = ConcurrentHashMap<Int, ReopenPermit>()
    private val ui = Handler(Looper.getMainLooper())
    private val bases = HashMap<Int, Base>()
    private val leashMap = ConcurrentHashMap<Any, Bar>()
    private val leashTasks = ConcurrentHashMap<Any, Any>()
    private val liveGeoms = ConcurrentHashMap<Any, Live>()

    private fun onTaskEntered(task: Any) {
        val taskId = Win.taskId(task)
        if (taskId <= 0) return
        // The permit is consumed before the liveness check, so any entry of this task id uses up a
        // pending permit.
        val permit = reopenPermits.remove(taskId)
        if (!isLiveFlexibleTask(task)) return
        if (taskSessions.size > 64) {
            // Prune only past 64 entries; sessions and permits whose weakly held task is gone are
            // dropped.
            var sessionIter = taskSessions.entries.iterator(); while (sessionIter.hasNext()) if (isSessionDead(sessionIter.next())) sessionIter.remove()
            var permitIter = reopenPermits.entries.iterator(); while (permitIter.hasNext()) if (isPermitDead(permitIter.next())) permitIter.remove()
        }
        val session = taskSessions[taskId]
        // 没有会话时新建；已有会话只在其失效且有匹配的重开许可时替换
        if (session != null && !session.closed && session.task.get() === task) return
        // An existing session is replaced only by a permit issued against that exact session for
        // this same task object; otherwise the old session stays.
        if (session != null && (permit == null || permit.previous !== session || permit.task.get() !== task)) return
        newSession(taskId, task, session, permit)
    }

    private fun onTxAlpha(xmp: XMP) {
        if (leashMap.isEmpty() && leashTasks.isEmpty()) return
        val leash = xmp.args.getOrNull(0) ?: return
        val bar = leashMap[leash]; val ltask = bar?.task ?: leashTasks[leash] ?: return
        val alpha = (xmp.args.getOrNull(1) as? Number)?.toFloat() ?: return
        val live = liveGeoms[ltask] ?: Live().also { liveGeoms[ltask] = it }
        live.alpha = alpha
    }

    private fun onTxMatrix(xmp: XMP) {
        if (leashMap.isEmpty() && leashTasks.isEmpty()) return
        val leash = xmp.args.getOrNull(0) ?: return
        val bar = leashMap[leash]; val ltask = bar?.task ?: leashTasks[leash] ?: return
        // Counted before the arguments are parsed, so malformed calls are counted too.
        txHits++
        val m00 = (xmp.args.getOrNull(1) as? Number)?.toFloat() ?: return
        val m01 = (xmp.args.getOrNull(2) as? Number)?.toFloat() ?: 0f
        val m10 = (xmp.args.getOrNull(3) as? Number)?.toFloat() ?: 0f
        val m11 = (xmp.args.getOrNull(4) as? Number)?.toFloat() ?: return
        val live = liveGeoms[ltask] ?: Live().also { liveGeoms[ltask] = it }
        live.m00 = m00; live.m01 = m01; live.m10 = m10; live.m11 = m11
        bar?.onLeashMatrix(m00, m01, m10, m11)
    }

    private fun onTxMatrixObj(xmp: XMP) {
        if (leashMap.isEmpty() && leashTasks.isEmpty()) return
        val leash = xmp.args.getOrNull(0) ?: return
        val bar = leashMap[leash]; val ltask = bar?.task ?: leashTasks[leash] ?: return
        val matrix = xmp.args.getOrNull(1) as? Matrix ?: return
        val v = FloatArray(9)
        runCatching { matrix.getValues(v) }.getOrNull() ?: return
        txHits++
        val live = liveGeoms[ltask] ?: Live().also { liveGeoms[ltask] = it }
        // Matrix.getValues order: indices 0,1,3,4 are scaleX, skewX, skewY, scaleY.
        live.m00 = v[0]; live.m01 = v[1]; live.m10 = v[3]; live.m11 = v[4]
        bar?.onLeashMatrix(v[0], v[1], v[3], v[4])
    }

    private fun onTxPos(xmp: XMP) {
        if (leashMap.isEmpty() && leashTasks.isEmpty()) return
        val leash = xmp.args.getOrNull(0) ?: return
        val bar = leashMap[leash]; val ltask = bar?.task ?: leashTasks[leash] ?: return
        txHits++
        val x = (xmp.args.getOrNull(1) as? Number)?.toFloat() ?: return
        val y = (xmp.args.getOrNull(2) as? Number)?.toFloat() ?: return
        val boundsRaw = runCatching { Rt.callNoArg(ltask, "getBounds") as? Rect }.getOrNull()
        // A (0,0) position is stored only when the task bounds also start at the origin; otherwise
        // live geometry keeps its previous position, but the bar still gets the update.
        if (x != 0f || y != 0f || (boundsRaw != null && boundsRaw.left == 0 && boundsRaw.top == 0)) {
            val live = liveGeoms[ltask] ?: Live().also { liveGeoms[ltask] = it }
            live.x = x; live.y = y
            live.ok = true
        }
        bar?.onLeashPos(x, y)
    }

    private fun onUi(action: () -> Unit) {
        // Runs inline on the main thread, otherwise posts to it.
        if (Looper.myLooper() === Looper.getMainLooper()) action() else ui.post { action() }
    }

    class TaskSession(task: Any?) {
        @Volatile var closed: Boolean = false
        val task: WeakReference<Any?> = WeakReference(task)
    }

    class ReopenPermit(task: Any, val previous: TaskSession) {
        @Volatile var entered: TaskSession? = null
        val task: WeakReference<Any> = WeakReference(task)
    }

    private fun isSessionDead(entry: MutableMap.MutableEntry<Int, TaskSession>) = entry.value.task.get() == null

    private fun isPermitDead(entry: MutableMap.MutableEntry<Int, ReopenPermit>) = entry.value.task.get() == null

    @JvmStatic
    fun onZoomClosed(taskId: Int) {
        if (taskId <= 0) return
        val session = taskSessions.getOrPut(taskId) { TaskSession(FlyH.taskById(taskId)) }
        // A session is marked closed only when both enter and launch hooks are installed; getOrPut
        // means a later entry for this id needs a permit to start a new session.
        session.closed = enterHooked && launchHooked
        reopenPermits.remove(taskId)
        val hit = synchronized(bars) {
            bars.values.filter { runCatching { Win.taskId(it.task) }.getOrDefault(-1) == taskId }
        }
        // Bars are stopped right away on the calling thread; map removal and release wait for the
        // main thread.
        hit.forEach { it.stop() }
        onUi {
            // Recorded only if no newer session replaced this one before the post ran.
            if (taskSessions[taskId] === session) deadTasks[taskId] = SystemClock.uptimeMillis()
            hit.forEach {
                // Removes the entry only if the caption still maps to this bar, so a bar
                // registered meanwhile is kept.
                synchronized(bars) { if (bars[it.caption] === it) bars.remove(it.caption) }
                runCatching { it.release() }
            }
            if (hit.isNotEmpty()) SLog.i("HandBar: 小窗已关 → 收白条 task=$taskId n=${hit.size}")
        }
    }

    // 当前方向(1竖/2横)；用于 bases 按方向区分，读取失败按竖屏。
    private fun orientNow(): Int = runCatching { Resources.getSystem().configuration.orientation }
        .getOrDefault(Configuration.ORIENTATION_PORTRAIT).toInt()

    private fun permitReopen(leash: Any?, ltask: Any?): ReopenPermit? {
        leash ?: return null
        val taskId = Win.taskId(leash)
        // Any earlier permit for this id is dropped even when no new one is issued.
        reopenPermits.remove(taskId)
        ltask ?: return null
        val session = taskSessions[taskId] ?: return null
        // No permit while the session is still open for this same object.
        if (!session.closed && session.task.get() === leash) return null
        return ReopenPermit(leash, session).also { reopenPermits[taskId] = it }
    }

    // 任务的基准：比例、边界及记录时的方向。
    class Base(val task: WeakReference<Any?>, val scale: Float, val bounds: Rect, val orient: Int)

    private fun putBase(ltask: Any, sc: Float, bounds: Rect): Base? = synchronized(bases) {
        /**
         * Scale must lie strictly between 0.05 and 0.99 and bounds must have width.
         */
        if (sc <= 0.05f || sc >= 0.99f || bounds.width() <= 0) return null
        val taskId = runCatching { Win.taskId(ltask) }.getOrDefault(-1)
        if (taskId <= 0) return null
        if (bases.size > 48) { var baseIter = bases.entries.iterator(); while (baseIter.hasNext()) if (isBaseDead(baseIter.next())) baseIter.remove() }
        var base = bases[taskId]
        val orient = orientNow()
        /**
         * The first base is kept until the task object or orientation changes: after 0.5 is
         * stored, a later 0.6 in the same orientation still returns 0.5.
         */
        if (base == null || base.task.get() !== ltask || base.orient != orient) {
            base = Base(WeakReference(ltask), sc, Rect(bounds), orient)
            bases[taskId] = base
        }
        base
    }

    private fun isBaseDead(entry: MutableMap.MutableEntry<Int, Base>) = entry.value.task.get() == null

    private fun regionOf(owner: Any, field: String): Rect? {
        val mgr = Rt.get(owner, "mFlexibleCaptionViewRegionMgr") ?: return null
        return Rt.get(mgr, field) as? Rect
    }

    private fun registerListener() {
        if (listenerReg) return
        val mgr = controller ?: return
        val lst = listener ?: return
        val lcls = listenerCls ?: return
        runCatching {
            val add = Rt.method(mgr.javaClass, "addFlexibleTaskInfoChangedListeners", arrayOf(lcls))
            Rt.invoke(add, mgr, arrayOf<Any?>(lst))
            // Set only after the call succeeds, so a failed registration is retried on the next
            // call.
            listenerReg = true
            SLog.i("HandBar: 已注册小窗信息监听")
        }.onFailure { SLog.e("HandBar: 注册监听失败", it) }
    }

    // 原生拉手视图的字段名
    private val NATIVE_HANDLE_FIELDS = arrayOf(
        "mBottomHandleView",
        "mBottomHandleLongView"
    )

    private fun restoreNative(owner: Any?) {
        owner ?: return
        hiddenAt.remove(owner)
        var restored = false
        NATIVE_HANDLE_FIELDS.forEach { field ->
            val view = Rt.get(owner, field) as? View ?: return@forEach
            val alpha = nativeAlpha.remove(view)
            // Only views whose alpha was recorded are restored; the touch region updates only if
            // one was.
            if (alpha != null) {
                runCatching { alphaSet?.invoke(view, alpha) }
                restored = true
            }
        }
        if (restored) Rt.callNoArgQ(owner, "updateTouchRegion")
    }
}
