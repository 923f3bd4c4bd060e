/*
 * Replaces the native bottom handle of floating (flexible) task windows with a separately built
 * drag-bar layer. It forwards touches on that layer to the window's caption view, and it tracks a
 * two-state window mode (convenient or free) by comparing the window's scale with a per-task base.
 * install hooks system windowing methods and SurfaceControl transactions: the transaction hooks
 * feed per-task leash geometry into liveGeoms and into each Bar, while controller callbacks and a
 * per-frame scan create, move, hide and remove bars. Each task id has at most one registered
 * TaskSession, and a bar only works while its session is current, open and bound to the same task
 * object. Work that touches bars or views goes to the main thread through onUi.
 */
package com.calrira.wiz

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.HashMap
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * Singleton holding all shared state; the maps are keyed by task id, by caption, by task object or
 * by leash, and bars is guarded by its own monitor while the other maps are concurrent, weak or
 * guarded separately.
 */
@SuppressLint("DiscouragedPrivateApi", "PrivateApi")
object HandBar {

    /**
     * Caption → Bar registry; a caption has at most one entry, and every removal first checks that
     * the stored Bar is the same instance, so a stale Bar cannot remove its replacement.
     */
    private val bars = LinkedHashMap<Any, Bar>()

    /**
     * Original transitionAlpha of each native handle view, recorded only the first time hideNative
     * touches it so restoreNative can put back the pre-hide value; weak keys drop views that are
     * gone.
     */
    private val nativeAlpha = WeakHashMap<View, Float>()

    /**
     * Task id → permit issued by the launch hook when a launch arrives for a task whose session is
     * closed or belongs to another task object; onTaskEntered removes and consumes it.
     */
    private val reopenPermits = ConcurrentHashMap<Int, ReopenPermit>()

    /**
     * Task id → settled mode, true meaning convenient (compact); isConvenient, refreshBase and
     * evalModeState read it before any live scale, and enterSession (on replacement) and
     * onDestroyedOnUi clear it.
     */
    private val convMap = ConcurrentHashMap<Int, Boolean>()

    // 双模式识别 —— 按 taskId 跟踪连续一致计数
    private val modeStates = ConcurrentHashMap<Int, ModeState>()

    /**
     * Reflective View.getTransitionAlpha, looked up in install; when null, hideNative assumes a
     * current alpha of 1.
     */
    private var alphaGet: Method? = null

    /**
     * Reflective View.setTransitionAlpha; when null, hideNative still lists the views it found but
     * changes nothing.
     */
    private var alphaSet: Method? = null

    /**
     * The first controller instance seen; bindController ignores every later one, and
     * isLiveFlexibleTask answers false until it is set.
     */
    @Volatile private var controller: Any? = null

    /**
     * Dynamic proxy implementing the controller's listener interface, dispatched to Callback;
     * created once in hookController.
     */
    @Volatile private var listener: Any? = null

    @Volatile private var listenerCls: Class<*>? = null

    /**
     * True once the launch-params hook is installed; together with enterHooked it decides in
     * onZoomClosed whether a closed session is marked closed.
     */
    @Volatile private var launchHooked = false

    /**
     * True once the enter hook is installed; while false, attach creates a session itself the
     * first time it sees a task with none.
     */
    @Volatile private var enterHooked = false

    /**
     * One-shot guard so hookRebound installs its hooks at most once.
     */
    private var reboundHooked = false

    /**
     * One-shot guard for hookControllerOnce.
     */
    @Volatile private var rehooked = false

    // 此时刻之前跳过模式判定
    @Volatile private var springUntil = 0L

    /**
     * Limits the "native handle hidden" log to the first time any handle view is found.
     */
    private var loggedHide = false

    // 原生拉手视图的字段名
    private val NATIVE_HANDLE_FIELDS = arrayOf("mBottomHandleView", "mBottomHandleLongView")

    /**
     * Per-task debounce for mode switches: count of consecutive disagreeing evaluations, time of
     * the last switch, and whether a disagreement streak is open.
     */
    class ModeState {
        var count = 0
        var lastAt = 0L
        var pending = false
    }

    /**
     * Lets a relaunched task replace the session that was registered when the permit was issued;
     * entered records the session created from it.
     */
    class ReopenPermit(task: Any, val previous: TaskSession) {
        @Volatile var entered: TaskSession? = null
        val task = WeakReference<Any>(task)
    }

    /**
     * Session identity is what matters: other code compares the registered instance by reference,
     * so a replaced or closed session disables its bar and any queued work for it.
     */
    class TaskSession(task: Any?) {
        @Volatile var closed = false
        val task = WeakReference<Any?>(task)
    }

    // 模式与当前状态不一致时：immediate 立即切换，否则间隔 300ms 后连续 3 次不一致才切换
    private fun evalModeState(task: Any, scale: Float, open: Float, immediate: Boolean = false) {
        // No evaluation without a known open scale, or within 500 ms after a rebound rewrite set
        // springUntil.
        if (open <= 0f || SystemClock.uptimeMillis() < springUntil) return
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        if (tid <= 0) return
        val now = SystemClock.uptimeMillis()
        val state = modeStates.getOrPut(tid) { ModeState() }
        // Without a cached mode, the current state is read from the live scale; taskStateOf's -1
        // (unknown) counts as free.
        val wasConv = convMap[tid] ?: (taskStateOf(task) == 1)
        // Hysteresis: staying convenient needs 99% of the open scale, becoming convenient needs
        // 99.9%. With open 0.8, a convenient window turns free below 0.792, while a free window
        // turns convenient only at 0.7992 or more.
        val conv = if (wasConv) scale >= 0.99f * open else scale >= 0.999f * open
        // Agreement ends any pending streak, so three disagreements must come in a row.
        if (conv == wasConv) {
            state.pending = false
            state.count = 0
            return
        }
        // Immediate mode switches on the first disagreement and restarts the 300 ms window from
        // now.
        if (immediate) {
            state.pending = false
            state.count = 0
            state.lastAt = now
            applyModeSideEffects(task, conv)
            SLog.i("HandBar: 双模式(即时) -> ${if (conv) "便捷" else "自由"} tid=$tid scale=$scale open=$open")
            runCatching { MiniUI.buzz() }
        } else if (now - state.lastAt >= 300L) {
            // The first disagreement of a streak resets the counter; later ones only increment it.
            if (!state.pending) {
                state.pending = true
                state.count = 0
            }
            state.count++
            if (state.count >= 3) {
                state.pending = false
                state.count = 0
                state.lastAt = now
                applyModeSideEffects(task, conv)
                SLog.i("HandBar: 双模式 -> ${if (conv) "便捷" else "自由"} tid=$tid scale=$scale open=$open")
                runCatching { MiniUI.buzz() }
            }
        }
    }

    // 1=便捷(缩放已到开窗基准)，0=自由，-1=不知道(没有基准或读不到缩放)
    private fun taskStateOf(task: Any?): Int {
        // Returns -1 when the task has no base for its current orientation.
        val base = baseOf(task) ?: return -1
        val s = runCatching { Hooks.scaleOf(task) }.getOrDefault(0f)
        // Scales at or below 0.05 or above 2 are treated as unreadable, matching the range used
        // elsewhere in this file.
        if (s <= 0.05f || s > 2f) return -1
        // Example: base scale 0.7 gives a threshold of 0.693, so a live scale of 0.70 reads as
        // convenient (1) and 0.60 as free (0).
        return if (s >= base.scale * 0.99f) 1 else 0
    }

    // 模式切换落定：记下该任务的模式，并让它的白条换外观
    private fun applyModeSideEffects(task: Any, conv: Boolean) {
        // Tasks without a positive id still recolor their bars, but no mode is cached for them.
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        if (tid > 0) convMap[tid] = conv
        // applyCompact also writes convMap and recolors only when the bar's flag actually changes.
        synchronized(bars) {
            for (bar in bars.values) if (bar.task === task) bar.applyCompact(conv)
        }
    }

    /**
     * Compares by task identity and returns the first match in insertion order.
     */
    private fun findBar(task: Any?): Bar? {
        if (task == null) return null
        synchronized(bars) {
            return bars.values.firstOrNull { it.task === task }
        }
    }

    /**
     * The handle button region of the caption's region manager, used as a fallback anchor in
     * prepare.
     */
    private fun handleRegion(task: Any?): Rect? = regionOf(task, "mHandleButtonRegion")

    /**
     * Hides without unregistering; the bar keeps its session and can show again on a later update.
     */
    private fun hideByTask(task: Any?) {
        val bar = findBar(task) ?: return
        onUi { hideBar(bar) }
    }

    /**
     * Returns Unit as Any, like the other JvmStatic main-thread entry points here; does nothing
     * when the bar was already replaced for its caption.
     */
    @JvmStatic
    fun hideBar(bar: Bar): Any {
        val current = synchronized(bars) { bars[bar.caption] }
        if (current !== bar) return Unit
        runCatching { bar.hideNow() }
        return Unit
    }

    // 离场（exit）：先停条，到主线程再摘掉并还原原生拉手
    private fun destroyByTask(task: Any?) {
        // Stopping before the post bumps deliveryGen and hides at once, so queued forwarded
        // touches and frame ticks are dropped even before the main thread removes the bar.
        val bar = findBar(task) ?: return
        bar.stop()
        onUi { destroyBar(bar) }
    }

    /**
     * Runs on the main thread; releases the bar's layer and view manager and then gives the native
     * handle its recorded alpha back.
     */
    @JvmStatic
    fun destroyBar(bar: Bar): Any {
        // Only the bar still registered for its caption is removed.
        val b = synchronized(bars) { if (bars[bar.caption] === bar) bars.remove(bar.caption) else null } ?: return Unit
        // Release goes before restore, so the native handle reappears only after the bar's layer
        // is gone.
        runCatching { b.release() }
        runCatching { restoreNative(b.caption) }
        return Unit
    }

    /**
     * Hides the caption's native handle views by setting their transitionAlpha to 0 while keeping
     * them in place.
     */
    private fun hideNative(task: Any?) {
        if (task == null) return
        val found = ArrayList<String>(2)
        var changed = false
        for (field in NATIVE_HANDLE_FIELDS) {
            val view = Rt.get(task, field) as? View ?: continue
            found.add(field)
            val setA = alphaSet ?: continue
            val g = alphaGet
            // Missing getter or failed read defaults to 1, which both gets recorded as the
            // original and forces the set to 0.
            val cur = runCatching { g?.invoke(view) }.getOrNull() as? Float ?: 1f
            // Only the first observed value is kept; re-hiding a handle that is already at 0 must
            // not overwrite the saved original.
            if (!nativeAlpha.containsKey(view)) nativeAlpha[view] = cur
            if (cur != 0f) {
                runCatching { setA.invoke(view, 0f) }
                changed = true
            }
        }
        if (!loggedHide && found.isNotEmpty()) {
            loggedHide = true
            SLog.i("HandBar: 藏原生条 view=$found alphaSet=${alphaSet != null}")
        }
        // The caption's touch region is recomputed only when an alpha actually changed, which
        // avoids a refresh on every keepHidden call.
        if (changed) Rt.callNoArgQ(task, "updateTouchRegion")
    }

    // 挂控制器
    private fun hookController(cl: ClassLoader?) {
        // Both classes must resolve; otherwise nothing is hooked and only a log line is written.
        val ctlCls =
            Rt.cls(cl, "com.android.server.wm.FlexibleTaskController")
                ?: return SLog.i("HandBar: 未找到 FlexibleTaskController")
        val listenerCls0 =
            Rt.cls(
                cl,
                "com.android.server.wm.FlexibleTaskController\$OnFlexibleTaskInfoChangedListener",
            )
                ?: return SLog.i("HandBar: 未找到 OnFlexibleTaskInfoChangedListener")
        // Launch hook: before the system applies launch params, a reopen permit is issued for the
        // task; if the call throws, that permit is withdrawn so it cannot authorize a later,
        // unrelated entry.
        if (!launchHooked) {
            val ext = Rt.cls(cl, "com.android.server.wm.TaskExtImpl")
            val launch = ext?.let { Rt.methodByName(it, "setLaunchParams", 2) }
            if (launch != null) {
                launchHooked =
                    runCatching {
                            // The flag becomes true only when the bridge returned a hook handle; a
                            // null bridge leaves it false and the hook is retried on the next
                            // call.
                            XBridge.xp?.hook(launch)?.intercept { chain ->
                                val task = runCatching { Rt.get(chain.thisObject, "mTask") }.getOrNull()
                                val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
                                // The second launch-params argument is passed on; permitReopen
                                // only requires it to be non-null.
                                val permit = runCatching { permitReopen(task, chain.args.getOrNull(0)) }.getOrNull()
                                try {
                                    chain.proceed()
                                } catch (e: Throwable) {
                                    runCatching { revokeReopen(tid, permit) }
                                    throw e
                                }
                            }
                        }
                        .onFailure { SLog.e("HandBar: 启动许可挂钩失败", it) }
                        .getOrNull() != null
            }
            SLog.i("HandBar: 小窗启动许可挂钩=" + launchHooked)
        }
        // Enter hook: runs the original first and only then binds the controller and creates or
        // replaces the session, so a failed entry never leaves a session behind.
        if (!enterHooked) {
            val enter = Rt.methodByName(ctlCls, "enterFlexibleTaskWindow", 2)
            if (enter != null) {
                enterHooked =
                    runCatching {
                            XBridge.xp?.hook(enter)?.intercept { chain ->
                                val task = chain.args.getOrNull(0)
                                val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
                                // The permit is read before proceeding because onTaskEntered
                                // removes it; the captured reference lets the failure path revoke
                                // exactly this one.
                                val permit = reopenPermits[tid]
                                try {
                                    val result = chain.proceed()
                                    // Bookkeeping errors are logged and swallowed so the system
                                    // call's result is still returned.
                                    runCatching {
                                            if (controller == null) bindController(chain.thisObject)
                                            if (task != null) onTaskEntered(task)
                                        }
                                        .onFailure { SLog.e("HandBar: 入窗会话更新失败", it) }
                                    result
                                } catch (e: Throwable) {
                                    runCatching { revokeReopen(tid, permit) }
                                    throw e
                                }
                            }
                        }
                        .onFailure { SLog.e("HandBar: 入窗会话挂钩失败", it) }
                        .getOrNull() != null
            }
            SLog.i("HandBar: 真实入窗会话挂钩=" + enterHooked)
        }
        // Stored before the listener is created so registerListener can find the interface later.
        listenerCls = listenerCls0
        // Created once; a failed proxy creation leaves it null and registration is skipped.
        if (listener == null) {
            listener =
                runCatching {
                        Proxy.newProxyInstance(listenerCls0.classLoader, arrayOf(listenerCls0), Callback())
                    }
                    .onFailure { SLog.e("HandBar: 建 listener 失败", it) }
                    .getOrNull()
        }
        // Binds controllers built later; bindController keeps only the first one.
        runCatching { XBridge.hookAllConstructors(ctlCls, XMH.after { bindController(it.thisObject) }) }
            .onFailure { SLog.e("HandBar: 挂构造器失败", it) }
        // Binds an instance that already exists in the static field, in case the constructor ran
        // before this hook.
        staticField(ctlCls, "sFlexibleTaskController")?.let { bindController(it) }
        SLog.i("HandBar: controller 已就绪=" + (controller != null))
    }

    /**
     * Passes a null class loader to hookController, and only on the first call.
     */
    private fun hookControllerOnce() {
        if (rehooked) return
        rehooked = true
        hookController(null)
    }

    // 记下 FlexibleTaskController 实例并挂上监听（只认第一个）
    private fun bindController(ctl: Any?) {
        // Only the first non-null controller is kept and receives the listener.
        if (ctl == null || controller != null) return
        controller = ctl
        registerListener()
    }

    /**
     * Reads a private static field; returns null on any reflection failure.
     */
    private fun staticField(cls: Class<*>, name: String): Any? = runCatching {
        cls.getDeclaredField(name).apply { isAccessible = true }.get(null)
    }.getOrNull()

    private fun hookRebound(task: Any?) {
        // The guard is set before hooking, so a failed attempt is not retried.
        if (reboundHooked) return
        reboundHooked = true
        // Three system methods get before-hooks in order: the bottom rebound spring, the resize by
        // visible bounds, and the task change notification that drives mode evaluation.
        runCatching {
                val cls = Rt.cls(Hooks.CL, "com.android.server.wm.FlexibleWindowAnimator")
                val method = cls?.let { Rt.methodByName(it, "startBottomHandleReboundTaskSpringAnim", 6) }
                if (method == null) {
                    SLog.i("HandBar: 未找到 startBottomHandleReboundTaskSpringAnim")
                    return
                }
                XBridge.hookMethod(method, XMH.before { hookRebound0(this, it) })
                SLog.i("HandBar: startBottomHandleReboundTaskSpringAnim 已挂钩")
            }
            .onFailure { SLog.e("HandBar: 挂底部回弹失败", it) }
        runCatching {
                val cls = Rt.cls(Hooks.CL, "com.android.server.wm.FlexibleTaskController")
                val method = cls?.let { Rt.methodByName(it, "resizeTaskByVisibleBounds", 3) }
                if (method == null) {
                    SLog.i("HandBar: 未找到 resizeTaskByVisibleBounds")
                    return
                }
                XBridge.hookMethod(method, XMH.before { hookRebound2(this, it) })
                SLog.i("HandBar: resizeTaskByVisibleBounds 已挂钩")
            }
            .onFailure { SLog.e("HandBar: 挂可见矩形失败", it) }
        runCatching {
                val cls = Rt.cls(Hooks.CL, "com.android.server.wm.FlexibleTaskController")
                val method = cls?.let { Rt.methodByName(it, "notifyFlexibleTaskChanged", 6) }
                if (method == null) {
                    SLog.i("HandBar: 未找到 notifyFlexibleTaskChanged")
                    return
                }
                XBridge.hookMethod(method, XMH.before { hookRebound4(this, it) })
                SLog.i("HandBar: notifyFlexibleTaskChanged 已挂钩(模式驱动)")
            }
            .onFailure { SLog.e("HandBar: 挂模式驱动失败", it) }
    }

    @Volatile private var installed = false

    /**
     * True only on the thread and during the dispatch of a forwarded touch, so the touch guards
     * let the bar's own events reach the native logic.
     */
    private val forwarding = ThreadLocal<Boolean>()
    /**
     * Captions in this weak set bypass touchGuardHook entirely.
     */
    private val passthrough: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap())

    /**
     * Caption region fields covering the native bottom handle; touches inside any of them are
     * refused while the hand bar is enabled.
     */
    private val BOTTOM_MASK_FIELDS = arrayOf(
        "mBottomHandleButtonRegion",
        "mBottomEdgeScaleBoundRegion",
        "mBottomHandleExpandRegion"
    )
    /**
     * Caption regions for the window's top buttons; convenient mode keeps them usable while the
     * rest of the top hot area is refused.
     */
    private val TOP_BUTTON_FIELDS = arrayOf(
        "mCloseButtonRegion",
        "mMinimizeButtonRegion",
        "mFullButtonRegion"
    )

    /**
     * Arguments used: index 1 end rect, 2 task, 3 target scale. Only acts when both dual mode and
     * open-max are enabled and the task has a base.
     */
    private fun hookRebound0(bar: HandBar, xmp: XMP) {
        if (!Cfg.dualMode() || !Cfg.openMax()) return
        val self = xmp.argOrNull(2) ?: return
        val base = bar.baseOf(self) ?: return
        val scale = (xmp.argOrNull(3) as? Number)?.toFloat() ?: 0f
        val end = xmp.argOrNull(1) as? Rect
        // Already aimed at the base geometry (scale within 0.002, origin within 2 px, size within
        // 4 px): leave the call unchanged.
        if (end != null && abs(scale - base.scale) < 0.002f) {
            val ew = (base.bounds.width() * base.scale).toInt()
            val eh = (base.bounds.height() * base.scale).toInt()
            if (abs(end.left - base.bounds.left) <= 2 && abs(end.top - base.bounds.top) <= 2 &&
                abs(end.width() - ew) <= 4 && abs(end.height() - eh) <= 4
            ) return
        }
        // Springs that end below 99.9% of the base scale are left alone.
        if (!(scale > 0f && scale >= base.scale * 0.999f)) return
        // Target is the base origin with the base size scaled. Example: base bounds
        // (100,200)-(1100,2200) at scale 0.6 give (100,200,700,1400).
        val e = Rect(
            base.bounds.left,
            base.bounds.top,
            base.bounds.left + (base.bounds.width() * base.scale).toInt(),
            base.bounds.top + (base.bounds.height() * base.scale).toInt(),
        )
        // Both the rect and the scale are rewritten so the spring lands exactly on the base.
        xmp.setArg(1, e)
        xmp.setArg(3, base.scale)
        bar.markConvenient(self)
        // Mode evaluation is paused for 500 ms so the spring animation does not flip the mode
        // back.
        springUntil = SystemClock.uptimeMillis() + 500L
        SLog.i("HandBar: 回弹目标改写 end=" + e + " s=" + (base.scale))
    }

    /**
     * Same rewrite as hookRebound0 for the resize call, whose arguments are 0 rect, 1 task, 2
     * scale.
     */
    private fun hookRebound2(bar: HandBar, xmp: XMP) {
        if (!Cfg.dualMode() || !Cfg.openMax()) return
        val self = xmp.argOrNull(1) ?: return
        val base = bar.baseOf(self) ?: return
        val scale = (xmp.argOrNull(2) as? Number)?.toFloat() ?: 0f
        // Below 99.9% of the base the resize is left untouched.
        if (scale <= 0f || scale < base.scale * 0.999f) {
            return
        }
        val e = Rect(
            base.bounds.left,
            base.bounds.top,
            base.bounds.left + (base.bounds.width() * base.scale).toInt(),
            base.bounds.top + (base.bounds.height() * base.scale).toInt(),
        )
        val end = xmp.argOrNull(0) as? Rect
        // Already at the base target within the same tolerances: leave the call unchanged.
        if (end != null && abs(scale - base.scale) < 0.002f &&
            abs(end.left - e.left) <= 2 && abs(end.top - e.top) <= 2 &&
            abs(end.width() - e.width()) <= 4 && abs(end.height() - e.height()) <= 4
        ) return
        xmp.setArg(0, e)
        xmp.setArg(2, base.scale)
        bar.markConvenient(self)
        springUntil = SystemClock.uptimeMillis() + 500L
        SLog.i("HandBar: 可见矩形改写 end=" + (base.bounds) + " s=" + (base.scale))
    }

    private fun hookRebound4(bar: HandBar, xmp: XMP) {
        if (!Cfg.dualMode()) return
        val self = xmp.argOrNull(1) ?: return
        try {
            // The third argument is the rect reported with the change; any exception is swallowed
            // so the system call continues.
            bar.evalDualMode(self, xmp.argOrNull(2) as? Rect)
        } catch (_: Throwable) {
        }
    }

    // 系统通知小窗变化时即时判一次模式；还没有基准时用这次的矩形记一个
    private fun evalDualMode(task: Any, rect: Rect?) {
        // Reads the live scale; values outside (0.05, 2] stop here.
        val s = runCatching { Hooks.scaleOf(task) }.getOrDefault(0f)
        if (s <= 0.05f || s > 2f) return
        // Without a base, the reported rect seeds one; putBase refuses scales of 0.99 or more, so
        // a near-full window creates none.
        val base = baseOf(task) ?: rect?.let { putBase(task, s, it) } ?: return
        // Evaluated with debouncing, not immediately.
        evalModeState(task, s, base.scale)
    }

    /**
     * True when any non-empty bottom-mask region of the caption contains the point.
     */
    private fun inBottomHandleArea(self: Any?, x: Int, y: Int): Boolean {
        for (s in BOTTOM_MASK_FIELDS) {
            val rect = regionOf(self, s)
            if (rect != null && !rect.isEmpty && rect.contains(x, y)) return true
        }
        return false
    }

    private fun inTopButtonArea(self: Any?, x: Int, y: Int): Boolean {
        for (s in TOP_BUTTON_FIELDS) {
            val rect = regionOf(self, s)
            if (rect != null && !rect.isEmpty && rect.contains(x, y)) return true
        }
        return false
    }

    /**
     * Runs once per process; each hook is installed in its own runCatching, so one missing class
     * or method does not stop the rest.
     */
    @JvmStatic
    fun install(loader: ClassLoader) {
        if (installed) return
        installed = true

        // transitionAlpha accessors first, because hideNative depends on them.
        runCatching {
            alphaGet = View::class.java.getMethod("getTransitionAlpha")
            alphaSet = View::class.java.getMethod("setTransitionAlpha", java.lang.Float.TYPE)
        }.onFailure { SLog.e("HandBar: transitionAlpha 接口缺失", it) }

        // Hooks the touchable-region update of the caption; the handler maskNativeRegion has an
        // empty body.
        runCatching {
            val cls = Rt.cls(loader, "com.android.server.wm.FlexibleCaptionView")
            val m = cls?.let { Rt.method(it, "updateTouchableRegion", Region::class.java) }
            if (m != null) {
                m.hook { onMaskRegion(it) }
                SLog.i("HandBar: updateTouchableRegion 已挂钩")
            } else SLog.i("HandBar: 未找到 FlexibleCaptionView.updateTouchableRegion")
        }.onFailure { SLog.e("HandBar: 挂可触区失败", it) }

        // Lets onHandleTouch answer false for points inside the native bottom handle.
        runCatching {
            val cls = Rt.cls(loader, "com.android.server.wm.FlexibleCaptionView")
            val m = cls?.let { Rt.method(it, "isInHandleButtonRegion", Int::class.java, Int::class.java) }
            if (m != null) {
                m.hook { onHandleTouch(this, it) }
                SLog.i("HandBar: isInHandleButtonRegion 已挂钩")
            }
        }.onFailure { SLog.e("HandBar: 挂手柄命中判定失败", it) }

        // Both leash and change notifications carry (transaction, task, …, rect); only the rect's
        // argument index differs, hence two adapters.
        runCatching {
            val ctrl = Rt.cls(loader, "com.android.server.wm.FlexibleTaskController")
            if (ctrl == null) {
                SLog.i("HandBar: 未找到 FlexibleTaskController(分发点)")
            } else {
                val mLeash = Rt.methodByName(ctrl, "notifyFlexibleTaskLeashChanged", 6)
                mLeash?.hook { onFrameRectArg3(this, it) }
                val mChanged = Rt.methodByName(ctrl, "notifyFlexibleTaskChanged", 6)
                mChanged?.hook { onFrameRectArg2(this, it) }
                SLog.i("HandBar: 分发点 leash=" + (mLeash != null) + " changed=" + (mChanged != null))
            }
        }.onFailure { SLog.e("HandBar: 挂分发点失败", it) }

        // After the caption updates its three-button visibility, a bar is attached and the native
        // handle hidden again.
        runCatching {
            val cls = Rt.cls(loader, "com.android.server.wm.FlexibleCaptionView")
            val m = cls?.let { Rt.method(it, "updateThreeButtonVisibility", java.lang.Boolean.TYPE) }
            if (m != null) {
                XBridge.hookMethod(m, XMH.after { attachHook(this, it) })
                SLog.i("HandBar: updateThreeButtonVisibility 已挂钩(after)")
            }
        }.onFailure { SLog.e("HandBar: 挂 caption 显示时机失败", it) }

        // Both action-flag getters take (x, y, caption); touchGuardHook may replace their result
        // before they run.
        runCatching {
            val cls = Rt.cls(loader, "com.android.server.wm.FlexibleCaptionViewTouchRegionMgr")
            if (cls == null) {
                SLog.i("HandBar: 未找到 TouchRegionMgr")
            } else {
                for (n in arrayOf("getFlexibleTaskActionFlag", "getFlexibleTaskActionFlagBottomTouch")) {
                    val m = Rt.methodByName(cls, n, 3) ?: continue
                    XBridge.hookMethod(m, XMH.before { touchGuardHook(this, it) })
                    SLog.i("HandBar: $n 已挂钩")
                }
            }
        }.onFailure { SLog.e("HandBar: 挂手柄动作判定失败", it) }

        // Transaction hooks let leash position, matrix and alpha of watched tasks be observed as
        // the system sets them.
        runCatching {
            val txCls = Rt.cls(loader, "android.view.SurfaceControl\$Transaction")
            val poseCls = Rt.cls(loader, "android.view.SurfaceControl")
            if (txCls != null && poseCls != null) {
                Rt.method(
                    txCls,
                    "setMatrix",
                    poseCls,
                    java.lang.Float.TYPE,
                    java.lang.Float.TYPE,
                    java.lang.Float.TYPE,
                    java.lang.Float.TYPE
                )?.let {
                    XBridge.hookMethod(it, XMH.before { txMatrixHook(this, it) })
                    SLog.i("HandBar: Transaction.setMatrix 已挂钩")
                }
                // The Matrix overload is tried separately so its absence does not cancel the
                // setPosition and setAlpha hooks.
                runCatching {
                    val matrixCls = Rt.cls(loader, "android.graphics.Matrix")
                    if (matrixCls != null) {
                        Rt.method(txCls, "setMatrix", poseCls, matrixCls, FloatArray::class.java)?.let {
                            XBridge.hookMethod(it, XMH.before { txMatrixObjHook(this, it) })
                            SLog.i("HandBar: Transaction.setMatrix(Matrix) 已挂钩")
                        }
                    }
                }
                Rt.method(txCls, "setPosition", poseCls, java.lang.Float.TYPE, java.lang.Float.TYPE)?.let {
                    XBridge.hookMethod(it, XMH.before { txPosHook(this, it) })
                    SLog.i("HandBar: Transaction.setPosition 已挂钩")
                }
                Rt.method(txCls, "setAlpha", poseCls, java.lang.Float.TYPE)?.let {
                    XBridge.hookMethod(it, XMH.before { txAlphaHook(this, it) })
                    SLog.i("HandBar: Transaction.setAlpha 已挂钩")
                }
            }
        }.onFailure { SLog.e("HandBar: 挂事务变换失败", it) }

        // Open-max support: raises the default flexible scale after the system computed it.
        runCatching {
            val zdcls = Rt.cls(loader, "com.android.server.wm.OplusZoomDisplay")
            val zget = zdcls?.let { Rt.method(it, "getDefaultFlexibleScale", java.lang.Float.TYPE) }
            if (zget != null) {
                XBridge.hookMethod(zget, XMH.after { onFlexDefaultScale(it) })
                SLog.i("OpenMax: getDefaultFlexibleScale hooked")
            } else {
                SLog.i("OpenMax: getDefaultFlexibleScale not found")
            }
        }.onFailure { SLog.e("OpenMax: hook failed", it) }

        // hookController itself also hooks launch and enter, and binds the controller if one
        // exists.
        runCatching { hookController(loader) }.onFailure { SLog.e("HandBar: 挂 controller 失败", it) }
        // Self-reposting frame callback on the calling thread's Choreographer: scanOnce runs every
        // frame, and errors in one frame do not stop later ones.
        runCatching {
            val scanCh = Choreographer.getInstance()
            scanCh.postFrameCallback(object : Choreographer.FrameCallback {
                override fun doFrame(t: Long) {
                    runCatching { scanOnce() }
                    runCatching { scanCh.postFrameCallback(this) }
                }
            })
            SLog.i("HandBar: 已启动 caption 扫描")
        }.onFailure { SLog.e("HandBar: 启动扫描失败", it) }

        // Referencing Rf here initializes its reflection cache, and the log shows which members
        // resolved.
        val rf = Rf
        SLog.i("HandBar: 反射 bCtor=" + (rf.bCtor != null) + " bContainer=" + (rf.bContainer != null) +
            " txPos=" + (rf.txPos != null) + " txMatrix=" + (rf.txMatrix != null) + " txVis=" + (rf.txVis != null) +
            " vmSetView=" + (rf.vmSetView != null) + " newTx=" + (rf.newTx() != null))
    }

    /**
     * Before-hook for the caption's action-flag getters: forcing the result to 0 makes the
     * original return that value without running.
     */
    private fun touchGuardHook(bar: HandBar, xmp: XMP) {
        val handBar = Cfg.handBar()
        if (!handBar && !Cfg.dualMode()) return
        // Forwarded bar touches must reach the native logic untouched.
        if (forwarding.get() == true) return
        if (passthrough.contains(xmp.args.getOrNull(2))) return
        val self = xmp.args.getOrNull(2)
        val x = (xmp.args.getOrNull(0) as? Number)?.toInt() ?: -1
        val y = (xmp.args.getOrNull(1) as? Number)?.toInt() ?: -1
        // Missing or negative coordinates leave the call unchanged.
        if (x < 0 || y < 0) return
        // In convenient mode the top move region and the handle button region are refused unless
        // the point is on a top button; isConvenient treats an unknown caption as convenient.
        if (Cfg.dualMode() && isConvenient(self) && !bar.inTopButtonArea(self, x, y)) {
            val hot = bar.regionOf(self, "mTopHandleMoveRegion")
            val btn = bar.regionOf(self, "mHandleButtonRegion")
            val inHot = (hot != null && !hot.isEmpty && hot.contains(x, y)) ||
                (btn != null && !btn.isEmpty && btn.contains(x, y))
            if (inHot) {
                xmp.result = 0
                return
            }
        }
        // With the hand bar on, touches on the native bottom handle are refused so only the bar
        // can drag.
        if (handBar && bar.inBottomHandleArea(self, x, y)) {
            xmp.result = 0
        }
    }

    /**
     * These four adapters only forward to the matching transaction handler.
     */
    private fun txMatrixHook(bar: HandBar, xmp: XMP) {
        bar.onTxMatrix(xmp)
    }

    private fun txMatrixObjHook(bar: HandBar, xmp: XMP) {
        bar.onTxMatrixObj(xmp)
    }

    private fun txPosHook(bar: HandBar, xmp: XMP) {
        bar.onTxPos(xmp)
    }

    private fun txAlphaHook(bar: HandBar, xmp: XMP) {
        bar.onTxAlpha(xmp)
    }

    /**
     * Resolution order: cached mode by task id, then the bar's compact flag, then true as the
     * default.
     */
    @JvmStatic
    fun isConvenient(caption: Any?): Boolean {
        if (caption == null) return true
        val task = runCatching { Rt.get(caption, "mTask") }.getOrNull()
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        // A cached entry wins even when the bar's flag differs.
        if (tid > 0) convMap[tid]?.let { return it }
        // No cache and no bar means convenient.
        return synchronized(bars) { bars[caption]?.compact ?: true }
    }

    /**
     * Same lookup as isConvenient, but returns null instead of assuming convenient.
     */
    @JvmStatic
    fun isConvenientOrNull(caption: Any?): Boolean? {
        if (caption == null) return null
        val task = runCatching { Rt.get(caption, "mTask") }.getOrNull()
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        if (tid > 0) convMap[tid]?.let { return it }
        return synchronized(bars) { bars[caption]?.compact }
    }

    @JvmStatic
    fun isForwardingNow(): Boolean = forwarding.get() == true

    /**
     * True only when a controller is bound and it contains the task, reports it in a flexible
     * scenario, and the task should be visible; any reflection error gives false.
     */
    private fun isLiveFlexibleTask(task: Any?): Boolean {
        if (task == null) return false
        val c = controller ?: return false
        runCatching {
            val contain = Rt.callLoose(c, "containFlexibleTask", task) == true
            if (contain
                && Rt.callLoose(c, "isTaskInFlexibleScenario", task) == true
                && Rt.callNoArg(task, "shouldBeVisible") == true
            ) return true
        }
        return false
    }

    /**
     * Re-hides the native handle of a caption that has a bar, on the main thread.
     */
    @JvmStatic
    fun keepHidden(caption: Any?) {
        if (caption == null || !installed || !Cfg.handBar()) return
        if (synchronized(bars) { bars.containsKey(caption) }) onUi { runCatching { hideNative(caption) } }
    }

    // Raises the default flexible scale to the task's current ratio maximum when that is larger.
    private fun onFlexDefaultScale(xmp: XMP) {
        // After-hook on the default scale: ratio is the argument and the system's result is def.
        if (!Cfg.openMax()) return
        val dt = xmp.thisObject ?: return
        val ratio = (xmp.args.getOrNull(0) as? Number)?.toFloat() ?: return
        val def = (xmp.result as? Number)?.toFloat() ?: return
        if (ratio <= 0f || !def.isFinite()) return
        // Asks the same object for its ratio maximum; a missing or non-numeric answer leaves the
        // result alone.
        val default = (Rt.callLoose(dt, "getCurrRatioMaxFlexibleScale", ratio) as? Number)?.toFloat() ?: return
        // Only raises the value, and only to a sane range. Example: def 0.6 and a ratio maximum of
        // 0.75 return 0.75; a maximum of 0.5 leaves 0.6.
        if (default > def && default > 0.05f && default <= 2.0f) {
            xmp.setResult(default)
            SLog.r("OpenMax", "flexDefault $def -> $default ratio=$ratio", 500L)
        }
    }

    /**
     * Minimum spacing between handled frame notifications for the same task.
     */
    private const val F_INTERVAL_MS = 4L

    /**
     * Most recent caption reported through noteCaption, picked up by scanOnce.
     */
    @Volatile private var lastCaption: Any? = null
    @Volatile private var lastCaptionAt = 0L
    /**
     * Tombstones for captions whose bar was removed after the view left its window; attach skips
     * them until enterSession clears them for a new session of the same task.
     */
    private val deadCaps = WeakHashMap<Any, Long>()
    /**
     * Time each caption was first reported through noteCaption.
     */
    private val capBornAt = WeakHashMap<Any, Long>()
    /**
     * Records whether the tombstoned caption's bar had never been shown.
     */
    private val deadNeverShown = WeakHashMap<Any, Boolean>()
    // 死亡墓碑：只封堵这些 dead id
    private val deadTasks = HashMap<Int, Long>()

    /**
     * Task id → current session; replaced only through putIfAbsent or compare-and-replace in
     * newSession.
     */
    private val taskSessions = ConcurrentHashMap<Int, TaskSession>()

    /**
     * Task id → base scale and bounds; all access goes through synchronized(bases).
     */
    private val bases = HashMap<Int, Base>()

    private fun onMaskRegion(xmp: XMP) { maskNativeRegion(xmp) }

    private fun maskNativeRegion(param: XMP) {}

    // Rejects touches that land on the native bottom handle.
    private fun onHandleTouch(bar: HandBar, param: XMP) {
        // Before-hook on isInHandleButtonRegion: answers false inside the native bottom handle so
        // the caption does not treat it as its handle.
        if (!Cfg.handBar()) return
        // Forwarded bar touches keep the native answer.
        if (forwarding.get() == true) return
        val dt = param.thisObject ?: return
        val x = param.args.getOrNull(0) as? Number ?: return
        val y = param.args.getOrNull(1) as? Number ?: return
        // The edge-scale region is used only when the button region is missing, not when it is
        // empty.
        val cross = bar.regionOf(dt, "mBottomHandleButtonRegion")
            ?: bar.regionOf(dt, "mBottomEdgeScaleBoundRegion")
            ?: return
        if (cross.isEmpty) return
        if (cross.contains(x.toInt(), y.toInt())) param.setResult(false)
    }

    /**
     * Rect at argument index 3 (leash-change signature).
     */
    private fun onFrameRectArg3(bar: HandBar, xmp: XMP) {
        bar.onFrame(xmp.args.getOrNull(0), xmp.args.getOrNull(1), xmp.args.getOrNull(3) as? Rect)
    }

    /**
     * Rect at argument index 2 (task-change signature).
     */
    private fun onFrameRectArg2(bar: HandBar, xmp: XMP) {
        bar.onFrame(xmp.args.getOrNull(0), xmp.args.getOrNull(1), xmp.args.getOrNull(2) as? Rect)
    }

    /**
     * After-hook on updateThreeButtonVisibility: the caption's task gets a bar, subject to
     * attach's session checks.
     */
    private fun attachHook(bar: HandBar, param: XMP) {
        if (!Cfg.handBar()) return
        val dt = param.thisObject ?: return
        val task = Rt.get(dt, "mTask") ?: return
        attach(dt, task, null)
        keepHidden(dt)
    }

    // 任务登记的会话仍是这个任务且未关闭时返回它
    private fun activeSession(task: Any): TaskSession? {
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        if (tid <= 0) return null
        val sn = taskSessions[tid] ?: return null
        // A session registered for the id but bound to a different or collected task object counts
        // as none.
        return if (!sn.closed && sn.task.get() === task) sn else null
    }

    // 给 caption 挂白条：只挂有会话的任务；没挂上入窗钩子时，首次见到就建会话。建条在主线程。
    private fun attach(caption: Any, task: Any, rect: Rect?) {
        // Tasks without a positive id are never attached.
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        if (tid <= 0) return
        // Without the enter hook, sessions are created lazily here, but only when the id has no
        // session at all; a closed or foreign session blocks attaching.
        val session = activeSession(task)
            ?: (if (!enterHooked && taskSessions[tid] == null) newSession(tid, task, null, null) else null)
            ?: return
        onUi { attachSession(caption, session, task, rect) }
    }

    /**
     * Main-thread half of attach; every condition is checked again because the state may have
     * changed while the call was queued.
     */
    @JvmStatic
    fun attachSession(caption: Any, session: TaskSession, task: Any, rect: Rect?): Any {
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        // The session may have been replaced or closed, or the task marked dead, meanwhile.
        if (taskSessions[tid] !== session || session.closed || deadTasks.containsKey(tid)) return Unit
        // A tombstoned caption stays without a bar until a new session clears it.
        if (deadCaps.containsKey(caption)) return Unit
        val old = synchronized(bars) { bars[caption] }
        // An existing, running bar for the same task is kept as is, so repeated hooks do not
        // rebuild it.
        if (old != null && old.task === task && !old.stopped) return Unit
        val bar = Bar(caption, session)
        bar.task = task
        // The new bar is registered before the old one is released, so lookups during release
        // already see the replacement.
        synchronized(bars) { bars[caption] = bar }
        old?.let { runCatching { it.release() } }
        // Registers the controller listener if this had not succeeded earlier.
        registerListener()
        bar.ensure()
        runCatching { hideNative(caption) }
        runCatching { bar.update(null, rect) }
        SLog.i("HandBar: 挂白条 task=$tid")
        return Unit
    }

    // 每帧一次：最近的 caption 还没有白条就补挂；caption 已离开窗口的白条摘掉
    private fun scanOnce() {
        // Runs once per frame from the scan callback installed in install.
        if (!Cfg.handBar()) return
        // Falls back to the caption kept elsewhere when noteCaption has not reported one.
        val cap = lastCaption ?: Hooks.sCaption
        if (cap != null && !deadCaps.containsKey(cap) && synchronized(bars) { !bars.containsKey(cap) }) {
            Rt.get(cap, "mTask")?.let { attach(cap, it, null) }
        }
        // Iterates a snapshot so removal from bars on the main thread cannot break the loop.
        for (bar in synchronized(bars) { bars.values.toList() }) {
            val v = bar.caption as? View ?: continue
            // Bars never shown are kept even if their view is detached; only a bar that appeared
            // and whose caption left its window is removed.
            if (v.isAttachedToWindow || !bar.everShown) continue
            bar.stop()
            onUi { detach2(bar, bar.caption) }
        }
    }

    /**
     * Removes the bar only if it is still the registered one, then tombstones the caption.
     */
    @JvmStatic
    fun detach2(bar: Bar, caption: Any): Any {
        // Only the bar still registered for this caption is removed; the caption is tombstoned.
        val b = synchronized(bars) { if (bars[caption] === bar) bars.remove(caption) else null } ?: return Unit
        // Tombstone time is recorded; attach and scanOnce skip the caption from now on.
        deadCaps[caption] = SystemClock.uptimeMillis()
        deadNeverShown[caption] = !b.everShown
        runCatching { b.release() }
        SLog.i("HandBar: caption 已离开窗口 → 摘白条")
        return Unit
    }

    /**
     * Forces compact on every bar of the task; used when a rebound is rewritten to the base.
     */
    private fun markConvenient(task: Any?) {
        synchronized(bars) {
            for (bar in bars.values) {
                if (bar.task === task) bar.applyCompact(true)
            }
        }
    }

    /**
     * Throttle state for onFrame; written without synchronization.
     */
    private var lastFrameTask: Any? = null

    private var lastFrameAt = 0L

    // Only the caller whose map swap succeeds gets the new session.
    private fun newSession(tid: Int, task: Any, previous: TaskSession?, permit: ReopenPermit?): TaskSession? {
        // A fresh object each time, so older references to the previous session stop matching.
        val fresh = TaskSession(task)
        // With no previous session, only the caller that inserts first wins; with one, only the
        // caller whose compare-and-replace succeeds wins. Losers return null and create nothing.
        val won = if (previous == null) taskSessions.putIfAbsent(tid, fresh) == null
        else taskSessions.replace(tid, previous, fresh)
        if (!won) return null
        permit?.entered = fresh
        onUi { newSession2(tid, fresh, previous, task) }
        return fresh
    }

    /**
     * Main-thread entry for enterSession.
     */
    @JvmStatic
    fun newSession2(tid: Int, session: TaskSession, previous: TaskSession?, task: Any?): Any {
        enterSession(tid, session, previous, task)
        return Unit
    }

    private fun enterSession(tid: Int, session: TaskSession, previous: TaskSession?, task: Any?) {
        // Skipped when the session was replaced or closed before this ran.
        if (taskSessions[tid] !== session || session.closed) return
        deadTasks.remove(tid)
        // Clears the tombstones of captions belonging to this task object so it can get a bar
        // again.
        for (c in deadCaps.keys.toList()) {
            if (Rt.get(c, "mTask") === task) {
                deadCaps.remove(c)
                deadNeverShown.remove(c)
            }
        }
        // A replaced session means a relaunch: mode cache, debounce state and base are dropped so
        // the new window is measured afresh.
        if (previous != null) {
            convMap.remove(tid)
            modeStates.remove(tid)
            synchronized(bases) { bases.remove(tid) }
        }
        SLog.i("HandBar: 建立新会话 task=$tid")
    }

    /**
     * Controller callback for a destroyed task.
     */
    private fun onDestroyed(task: Any) {
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        val session = taskSessions[tid]
        // A session registered for another task object means the id was already reused; nothing is
        // done.
        if (session != null && session.task.get() !== task) return
        val bar = findBar(task)
        // Stopped at once, then removed on the main thread.
        bar?.stop()
        onUi { runOnDestroyed(tid, session, task, bar) }
    }

    /**
     * Acts only if the registered session is still the one captured in onDestroyed.
     */
    @JvmStatic
    fun runOnDestroyed(tid: Int, session: TaskSession?, task: Any, bar: Bar?): Any {
        if (taskSessions[tid] === session) onDestroyedOnUi(task, bar)
        return Unit
    }

    private fun onDestroyedOnUi(task: Any, bar: Bar?) {
        // Clears mode cache, debounce state and base for the task id.
        runCatching {
            val tid = Win.taskId(task)
            if (tid > 0) { convMap.remove(tid); modeStates.remove(tid); synchronized(bases) { bases.remove(tid) } }
        }
        if (bar == null) return
        // A bar that was replaced meanwhile is left to its replacement's owner.
        if (synchronized(bars) { bars[bar.caption] } !== bar) return
        SLog.i("HandBar: detach(task 销毁) task=${runCatching { Win.taskId(task) }.getOrDefault(-1)}")
        val key = bar.caption
        val b = synchronized(bars) { bars.remove(key) }
        if (b != null) runCatching { b.release() }
    }

    /**
     * Records the newest caption and when it was seen, for scanOnce and for the creation-lag log
     * in build.
     */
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
        // The system rect is stored per task object before the hand-bar check, so visibleRect and
        // sysRect work even with the bar disabled.
        val now = SystemClock.uptimeMillis()
        // The system's rect is kept for the contact strip too, with or without the hand bar.
        if (task != null && rect != null) {
            val live = liveGeoms[task] ?: Live().also { liveGeoms[task] = it }
            live.sys = Rect(rect); live.sysAt = now
        }
        if (!Cfg.handBar()) return
        // Drops repeats for the same task within F_INTERVAL_MS; a frame for another task always
        // passes and becomes the new reference.
        if (task != null && task === lastFrameTask && now - lastFrameAt < F_INTERVAL_MS) return
        lastFrameAt = now
        lastFrameTask = task
        val bar = findBar(task) ?: return
        onUi { onFrame2(bar, tx, task, rect) }
    }

    /**
     * Ignored if the bar was replaced for its caption before this ran.
     */
    @JvmStatic
    fun onFrame2(bar: Bar, tx: Any?, task: Any?, rect: Rect?): Any {
        if (synchronized(bars) { bars[bar.caption] } === bar) onFrameOnUi(tx, task, rect)
        return Unit
    }

    private fun onFrameOnUi(tx: Any?, task: Any?, rect: Rect?) {
        // Looks the bar up again by task; the log is rate-limited to once per 2 s.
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

    /**
     * On any IME change every bar is hidden and waits for the geometry to settle (see holdForIme
     * and the hold branch in update).
     */
    @JvmStatic
    fun onImeChanged(visible: Boolean) {
        if (!installed || !Cfg.handBar()) return
        if (synchronized(bars) { bars.isEmpty() }) return
        // All bars are handled on the main thread, from a snapshot of the registry.
        onUi {
            for (b in synchronized(bars) { bars.values.toList() }) {
                runCatching { b.holdForIme() }.onFailure { SLog.r("HandBar", "输入法撤条异常 ${it.javaClass.simpleName}", 2000L) }
            }
            SLog.i("HandBar: 输入法${if (visible) "弹出" else "收起"} → 撤条，等几何落定")
        }
    }

    /**
     * Set once addFlexibleTaskInfoChangedListeners succeeded; stops repeat registration.
     */
    @Volatile private var listenerReg = false
    /**
     * Counts observed leash transaction calls.
     */
    @Volatile private var txHits = 0
    /**
     * Per-caption hide time; restoreNative removes the entry.
     */
    private val hiddenAt = WeakHashMap<Any, Long>()
    /**
     * Main-looper handler that onUi posts to.
     */
    private val ui = Handler(Looper.getMainLooper())
    /**
     * Task leash → bar that follows it; set in Bar.build, removed in Bar.release only if it still
     * maps to that bar.
     */
    private val leashMap = ConcurrentHashMap<Any, Bar>()
    /**
     * Task leash → task for tasks watched without a bar (watchLeash).
     */
    private val leashTasks = ConcurrentHashMap<Any, Any>()
    /**
     * Task object → latest leash geometry and system rect.
     */
    private val liveGeoms = ConcurrentHashMap<Any, Live>()

    /**
     * Runs after a successful enter; decides whether the task gets a new session.
     */
    private fun onTaskEntered(task: Any) {
        val taskId = Win.taskId(task)
        if (taskId <= 0) return
        // The permit is removed in every case, so it cannot be used by a later entry.
        val permit = reopenPermits.remove(taskId)
        // Tasks that are not live in the flexible scenario get no session.
        if (!isLiveFlexibleTask(task)) return
        // Above 64 sessions, entries whose task was collected are purged, and so are dead permits.
        if (taskSessions.size > 64) {
            var sessionIter = taskSessions.entries.iterator(); while (sessionIter.hasNext()) if (isSessionDead(sessionIter.next())) sessionIter.remove()
            var permitIter = reopenPermits.entries.iterator(); while (permitIter.hasNext()) if (isPermitDead(permitIter.next())) permitIter.remove()
        }
        val session = taskSessions[taskId]
        // 没有会话时新建；已有会话只在其失效且有匹配的重开许可时替换
        if (session != null && !session.closed && session.task.get() === task) return
        // An existing session is replaced only with a permit issued against that exact session for
        // this task object; otherwise the entry is ignored.
        if (session != null && (permit == null || permit.previous !== session || permit.task.get() !== task)) return
        // Example: a closed session S and a permit with previous S and the same task create a new
        // session; without the permit, the task keeps no working bar.
        newSession(taskId, task, session, permit)
    }

    private fun onTxAlpha(xmp: XMP) {
        // Cheap early exit while no leash is followed or watched.
        if (leashMap.isEmpty() && leashTasks.isEmpty()) return
        val leash = xmp.args.getOrNull(0) ?: return
        // A bar's task takes precedence; watched tasks without a bar are found through leashTasks.
        val bar = leashMap[leash]; val ltask = bar?.task ?: leashTasks[leash] ?: return
        val alpha = (xmp.args.getOrNull(1) as? Number)?.toFloat() ?: return
        val live = liveGeoms[ltask] ?: Live().also { liveGeoms[ltask] = it }
        live.alpha = alpha
    }

    /**
     * Records the 2×2 part of the leash transform and passes it to the bar.
     */
    private fun onTxMatrix(xmp: XMP) {
        if (leashMap.isEmpty() && leashTasks.isEmpty()) return
        val leash = xmp.args.getOrNull(0) ?: return
        val bar = leashMap[leash]; val ltask = bar?.task ?: leashTasks[leash] ?: return
        txHits++
        val m00 = (xmp.args.getOrNull(1) as? Number)?.toFloat() ?: return
        // Only the diagonal entries are required; a missing off-diagonal counts as 0.
        val m01 = (xmp.args.getOrNull(2) as? Number)?.toFloat() ?: 0f
        val m10 = (xmp.args.getOrNull(3) as? Number)?.toFloat() ?: 0f
        val m11 = (xmp.args.getOrNull(4) as? Number)?.toFloat() ?: return
        val live = liveGeoms[ltask] ?: Live().also { liveGeoms[ltask] = it }
        live.m00 = m00; live.m01 = m01; live.m10 = m10; live.m11 = m11
        bar?.onLeashMatrix(m00, m01, m10, m11)
    }

    /**
     * Matrix overload: getValues fills a 3×3 row-major array, so indices 0, 1, 3 and 4 form the
     * 2×2 part.
     */
    private fun onTxMatrixObj(xmp: XMP) {
        if (leashMap.isEmpty() && leashTasks.isEmpty()) return
        val leash = xmp.args.getOrNull(0) ?: return
        val bar = leashMap[leash]; val ltask = bar?.task ?: leashTasks[leash] ?: return
        val matrix = xmp.args.getOrNull(1) as? Matrix ?: return
        val v = FloatArray(9)
        // A failed read leaves the stored geometry unchanged.
        runCatching { matrix.getValues(v) }.getOrNull() ?: return
        txHits++
        val live = liveGeoms[ltask] ?: Live().also { liveGeoms[ltask] = it }
        live.m00 = v[0]; live.m01 = v[1]; live.m10 = v[3]; live.m11 = v[4]
        bar?.onLeashMatrix(v[0], v[1], v[3], v[4])
    }

    /**
     * Records the leash position per task and passes it to the bar.
     */
    private fun onTxPos(xmp: XMP) {
        if (leashMap.isEmpty() && leashTasks.isEmpty()) return
        val leash = xmp.args.getOrNull(0) ?: return
        val bar = leashMap[leash]; val ltask = bar?.task ?: leashTasks[leash] ?: return
        txHits++
        val x = (xmp.args.getOrNull(1) as? Number)?.toFloat() ?: return
        val y = (xmp.args.getOrNull(2) as? Number)?.toFloat() ?: return
        val boundsRaw = runCatching { Rt.callNoArg(ltask, "getBounds") as? Rect }.getOrNull()
        // A (0,0) position counts only when the task's bounds also start at (0,0); otherwise the
        // stored position is kept. Example: bounds starting at (120,300) and a reported (0,0)
        // change nothing.
        if (x != 0f || y != 0f || (boundsRaw != null && boundsRaw.left == 0 && boundsRaw.top == 0)) {
            val live = liveGeoms[ltask] ?: Live().also { liveGeoms[ltask] = it }
            live.x = x; live.y = y
            live.ok = true
        }
        // The bar receives every position, including the (0,0) ones filtered above.
        bar?.onLeashPos(x, y)
    }

    /**
     * 任务在屏幕上实际看到的矩形：叶子层位置加缩放，其次系统回调给的矩形；都没有返回 null。
     */
    @JvmStatic
    fun visibleRect(task: Any?): Rect? {
        // Uses the leash position plus bounds size times the diagonal scale, ignoring rotation
        // terms. Example: position (100,300), bounds 1080×2400 and scale 0.5 give
        // (100,300,640,1500).
        task ?: return null
        val live = liveGeoms[task]
        val b = runCatching { Rt.callNoArg(task, "getBounds") as? Rect }.getOrNull()
        // Needs a recorded position and non-empty bounds; otherwise the last system rect is used.
        if (live != null && live.ok && b != null && !b.isEmpty) {
            return Rect(
                live.x.toInt(), live.y.toInt(),
                (live.x + b.width() * live.m00).toInt(), (live.y + b.height() * live.m11).toInt(),
            )
        }
        return sysRect(task)
    }

    /** 系统最近一次回调给这个任务的矩形。 */
    @JvmStatic
    fun sysRect(task: Any?): Rect? = task?.let { liveGeoms[it]?.sys }?.let { Rect(it) }

    /** sysRect 距今多少毫秒，没有时 -1。 */
    fun sysRectAge(task: Any?): Long {
        // Age in uptime milliseconds of the stored system rect.
        val live = task?.let { liveGeoms[it] } ?: return -1L
        if (live.sys == null) return -1L
        return SystemClock.uptimeMillis() - live.sysAt
    }

    /** 叶子层几何 [x, y, m00, m01, m10, m11, alpha]；还没拿到位置时 null。 */
    fun liveGeom(task: Any?): FloatArray? {
        val live = task?.let { liveGeoms[it] } ?: return null
        if (!live.ok) return null
        return floatArrayOf(live.x, live.y, live.m00, live.m01, live.m10, live.m11, live.alpha)
    }

    /** 没有白条的任务也要跟它的叶子层（联系人条用）。 */
    @JvmStatic
    fun watchLeash(task: Any?) {
        // Registers the task's leash so the transaction hooks record its geometry without a bar.
        task ?: return
        val leash = runCatching { Rt.callNoArg(task, "getSurfaceControl") }.getOrNull() ?: return
        leashTasks[leash] = task
    }

    @JvmStatic
    fun unwatchLeash(task: Any?) {
        task ?: return
        // Removes every leash entry of this task by identity.
        leashTasks.entries.removeIf { it.value === task }
        // The live geometry is kept while a bar still follows this task.
        if (findBar(task) == null) liveGeoms.remove(task)
    }

    /**
     * Runs inline on the main thread, otherwise posts; inline calls therefore happen before the
     * caller continues.
     */
    private fun onUi(action: () -> Unit) {
        if (Looper.myLooper() === Looper.getMainLooper()) action() else ui.post { action() }
    }

    /**
     * A session whose task was collected.
     */
    private fun isSessionDead(entry: MutableMap.MutableEntry<Int, TaskSession>) = entry.value.task.get() == null

    private fun isPermitDead(entry: MutableMap.MutableEntry<Int, ReopenPermit>) = entry.value.task.get() == null

    /**
     * Closes the task's session and removes its bars.
     */
    @JvmStatic
    fun onZoomClosed(taskId: Int) {
        if (taskId <= 0) return
        // Creates a session when none exists, so closing always leaves a registered session for
        // permits to refer to.
        val session = taskSessions.getOrPut(taskId) { TaskSession(FlyH.taskById(taskId)) }
        // The session is marked closed only when both launch and enter hooks are installed;
        // otherwise it stays open.
        session.closed = enterHooked && launchHooked
        reopenPermits.remove(taskId)
        // Matched by task id, not by task object.
        val hit = synchronized(bars) {
            bars.values.filter { runCatching { Win.taskId(it.task) }.getOrDefault(-1) == taskId }
        }
        // Stopped immediately; removal and release happen on the main thread.
        hit.forEach { it.stop() }
        // Tombstones the id only if the session is still the one set above.
        onUi {
            if (taskSessions[taskId] === session) deadTasks[taskId] = SystemClock.uptimeMillis()
            hit.forEach {
                synchronized(bars) { if (bars[it.caption] === it) bars.remove(it.caption) }
                runCatching { it.release() }
            }
            if (hit.isNotEmpty()) SLog.i("HandBar: 小窗已关 → 收白条 task=$taskId n=${hit.size}")
        }
    }

    // 当前方向(1竖/2横)；用于 bases 按方向区分，读取失败按竖屏。
    private fun orientNow(): Int = runCatching { Resources.getSystem().configuration.orientation }
        .getOrDefault(Configuration.ORIENTATION_PORTRAIT).toInt()

    /**
     * The first argument is the task. Any earlier permit for its id is dropped first.
     */
    private fun permitReopen(leash: Any?, ltask: Any?): ReopenPermit? {
        leash ?: return null
        val taskId = Win.taskId(leash)
        // Dropping first means a failed new issue leaves no stale permit.
        reopenPermits.remove(taskId)
        ltask ?: return null
        val session = taskSessions[taskId] ?: return null
        // A session still open and bound to this task needs no permit.
        if (!session.closed && session.task.get() === leash) return null
        return ReopenPermit(leash, session).also { reopenPermits[taskId] = it }
    }

    // 启动/入窗失败：收回这次发的重开许可（已被换掉的不动）
    private fun revokeReopen(tid: Int, permit: ReopenPermit?) {
        // Two-argument remove: a permit that has already been replaced by a newer one stays.
        if (permit != null) reopenPermits.remove(tid, permit)
    }

    // 任务的基准：比例、边界及记录时的方向。
    class Base(val task: WeakReference<Any?>, val scale: Float, val bounds: Rect, val orient: Int)

    /**
     * Returns the stored base, which may be older than the values passed in.
     */
    private fun putBase(ltask: Any, sc: Float, bounds: Rect): Base? = synchronized(bases) {
        /**
         * Rejects scales outside (0.05, 0.99) and zero-width bounds, so a near-full window never
         * becomes a base.
         */
        if (sc <= 0.05f || sc >= 0.99f || bounds.width() <= 0) return null
        val taskId = runCatching { Win.taskId(ltask) }.getOrDefault(-1)
        if (taskId <= 0) return null
        /**
         * Above 48 entries, bases whose task was collected are purged.
         */
        if (bases.size > 48) { var baseIter = bases.entries.iterator(); while (baseIter.hasNext()) if (isBaseDead(baseIter.next())) baseIter.remove() }
        var base = bases[taskId]
        val orient = orientNow()
        /**
         * An existing base is kept unless the task object or the orientation changed, so the first
         * recorded scale per orientation sticks.
         */
        if (base == null || base.task.get() !== ltask || base.orient != orient) {
            base = Base(WeakReference(ltask), sc, Rect(bounds), orient)
            bases[taskId] = base
        }
        base
    }

    private fun isBaseDead(entry: MutableMap.MutableEntry<Int, Base>) = entry.value.task.get() == null

    // 同一任务对象、同一方向记下的基准
    private fun baseOf(task: Any?): Base? = synchronized(bases) {
        // A base recorded for another task object or orientation counts as none.
        val tid = runCatching { Win.taskId(task) }.getOrDefault(-1)
        val base = bases[tid] ?: return null
        if (base.task.get() !== task || base.orient != orientNow()) null else base
    }

    /**
     * Reads a Rect field from the caption's region manager; null when either is missing.
     */
    private fun regionOf(owner: Any?, field: String): Rect? {
        val mgr = Rt.get(owner, "mFlexibleCaptionViewRegionMgr") ?: return null
        return Rt.get(mgr, field) as? Rect
    }

    /**
     * Needs controller, listener and interface class; otherwise it returns and a later call tries
     * again.
     */
    private fun registerListener() {
        if (listenerReg) return
        val mgr = controller ?: return
        val lst = listener ?: return
        val lcls = listenerCls ?: return
        runCatching {
            val add = Rt.method(mgr.javaClass, "addFlexibleTaskInfoChangedListeners", lcls)
            Rt.invoke(add, mgr, arrayOf<Any?>(lst))
            listenerReg = true
            SLog.i("HandBar: 已注册小窗信息监听")
        }.onFailure { SLog.e("HandBar: 注册监听失败", it) }
    }

    /**
     * Gives each hidden native handle view its recorded alpha back and refreshes touch regions
     * only if something was restored.
     */
    private fun restoreNative(owner: Any?) {
        owner ?: return
        hiddenAt.remove(owner)
        var restored = false
        NATIVE_HANDLE_FIELDS.forEach { field ->
            val view = Rt.get(owner, field) as? View ?: return@forEach
            // Removing the record means a later hideNative records the value afresh.
            val alpha = nativeAlpha.remove(view)
            if (alpha != null) {
                runCatching { alphaSet?.invoke(view, alpha) }
                restored = true
            }
        }
        if (restored) Rt.callNoArgQ(owner, "updateTouchRegion")
    }

    /**
     * Maximum bar length in dp before the window-size limit in build.
     */
    private const val BAR_MAX_W = 180
    /**
     * Layer thickness in dp; the visible bar inside it is much thinner (see padBar).
     */
    private const val BAR_H = 46
    private const val LOG_TAG = "HandBar"
    private const val DIAG_TAG = "HandBarDiag"
    private const val DIAG_INTERVAL = 900L
    /**
     * Dual-mode evaluation in updateDualMode waits until this time; ACTION_DOWN resets it to 0.
     */
    @Volatile private var modeHoldUntil: Long = 0L

    /**
     * Anchor distance in dp above the caption's bottom when no handle region is available.
     */
    private const val ANCHOR_OFF = 16

    /**
     * Maximum wait for IME geometry to settle, and the tick age after which alive reports a stall.
     */
    private const val STALL_MS = 700L

    /** Caption 层拖动条实例。 */
    class Bar(
        val caption: Any,        // caption View（触摸转发目标）
        private val session: TaskSession
    ) {
        /**
         * Incremented by release and stop; a forwarded touch carries the value from when it was
         * created and is dropped if it changed.
         */
        private val deliveryGen = AtomicLong()
        private var surfaceControl: Any? = null   // 该 Bar 专属的 layer SurfaceControl
        private var viewManager: Any? = null   // 该 Bar 专属的 ExtraViewManager
        private var root: FrameLayout? = null
        private var imageView: ImageView? = null
        private var nativeDw: Drawable? = null
        /**
         * True between a successful build and release.
         */
        @Volatile private var built = false

        private var cLen = 0          // 胶囊长边（px）
        private var thick = 0         // 胶囊粗细（px）
        private var gAnchorX = 0f     // 触摸转发的锚点 X
        private var gAnchorY = 0f     // 触摸转发的锚点 Y

        /**
         * Cached pill bitmap and the size it was drawn for; rebuilt only when the size changes.
         */
        private var whiteBmp: Bitmap? = null
        private var whiteBmpLen = 0
        private var whiteBmpThick = 0

        // ACTION_DOWN 时由 prepare 捕获，后续 MOVE/UP 复用同一份快照。
        @Volatile private var gOk = false
        /**
         * Raw screen coordinates and time of the current gesture's ACTION_DOWN.
         */
        private var gDownRawX = 0f
        private var gDownRawY = 0f
        private var gDownAt = 0L
        private var gAxis = 0     // 0=未定轴 2=锁定竖直方向
        /**
         * Screen position corresponding to the anchor, used as the event base in landscape.
         */
        private var gScreenX = 0f
        private var gScreenY = 0f
        /**
         * Whether the display is rotated 90° or 270°; the layer is then turned 90° and placed
         * beside the window.
         */
        private var land = false
        /**
         * In landscape, whether the bar sits to the window's right.
         */
        private var sideRight = true
        /**
         * Window scale relative to the caption canvas, clamped to 0.1–2.
         */
        private var gScale = 1f

        /**
         * Display-area surface the bar's layer is parented to.
         */
        private var parentObj: Any? = null
        private var parentIsTask = false
        /**
         * The task's leash, registered in leashMap while the bar exists.
         */
        private var taskLeash: Any? = null

        // --- instance-local 诊断节流 ---
        private var lastDiagAt = 0L
        /**
         * Screen rect the bar occupied at the last update; also feeds the on-screen check in
         * computeVisible.
         */
        private var lastB: Rect? = null
        /**
         * Leash geometry from transaction hooks; NaN until a position arrives.
         */
        private var leashX = Float.NaN
        private var leashY = Float.NaN
        private var leashMatrix00 = 1f
        private var leashMatrix01 = 0f
        private var leashMatrix10 = 0f
        private var leashMatrix11 = 1f
        /**
         * Time and flag of the one-time fade-in.
         */
        private var animAt = 0L
        private var animPlayed = false
        private var cvHStable = 0
        /**
         * Forces the next visible update to re-send the layer transaction even if the position did
         * not move.
         */
        private var dirty = false
        /**
         * Set after the first successful show; scanOnce only removes bars that were shown.
         */
        var everShown = false
        private var firstSeenAt = 0L
        private var frameCb: Choreographer.FrameCallback? = null
        /**
         * True after a successful show, cleared by release and stop.
         */
        @Volatile private var geometryOk = false
        /**
         * IME hold: start time, canvas height and visible rect at that moment.
         */
        private var holdAt = 0L
        private var holdCanvasHeight = 0
        private var holdGeom = false
        private var holdVis: Rect? = null
        /**
         * Whether the bar is drawn inside the window's edge instead of outside it.
         */
        private var inner = false
        private var lastBeat = 0L
        private var lastCvH = 0
        private var lastCvW = 0
        /**
         * Last contact-strip offset; a change marks the layer dirty.
         */
        private var lastOff = Int.MIN_VALUE
        private var lastTickAt = 0L
        private var lastVis: Rect? = null
        /**
         * Number of consecutive updates with an unchanged visible rect.
         */
        private var mStable = 0
        private var maxM = 0f
        /**
         * Base scale and bounds copied by refreshBase; openScale stays 0 while unknown.
         */
        private var openBounds: Rect? = null
        private var openScale = 0f
        private var rebuilding = false
        /**
         * Set by stop; ownsSession then fails, so ticking, updates and forwarding stop.
         */
        @Volatile var stopped = false
        var task: Any? = null
        private var tickCount = 0L
        private var visible = false
        /**
         * Convenient-mode flag; applyCompact keeps convMap in sync with it.
         */
        @Volatile var compact: Boolean = false
        /**
         * Result of the last show decision, read by updateDualMode.
         */
        private var supposedVisible = false
        private var minM = Float.MAX_VALUE
        private var lastS = -1f

        // === 构建（一次性） ===

        private fun build() {
            // Any missing piece aborts the build; built stays false and ensure tries again on a
            // later update.
            val t = task ?: return
            val ctx = Rt.callNoArg(caption, "getContext") as? Context ?: return
            // Registers the leash before the geometry checks, so transaction hooks start feeding
            // this bar.
            taskLeash = Rt.callNoArg(t, "getSurfaceControl")
            taskLeash?.let { leashMap[it] = this }
            parentIsTask = false
            // The layer is parented under the task's display-area surface, not the task itself.
            val pa = Rt.callNoArg(t, "getDisplayArea")
            val parent = Rt.callNoArg(pa, "getSurfaceControl") ?: return
            parentObj = parent

            // task bounds → 胶囊长边；非 Rect 或空 bounds 时放弃
            val tb = Rt.callNoArg(t, "getBounds") as? Rect ?: return
            // Empty bounds abort.
            if (tb.isEmpty) return
            val density = ctx.resources.displayMetrics.density
            // The shorter window side limits the bar length.
            val baseW = minOf(tb.width(), tb.height())
            // Bar length is 180 dp capped by the shorter side, which itself counts as at least 80
            // dp. Example at density 3: 540 px cap, window 1080×2400 gives 540; a 200 px-wide
            // window gives 240.
            cLen = dp(density, BAR_MAX_W.toFloat()).coerceAtMost(baseW.coerceAtLeast(dp(density, 80f)))
            // Layer thickness 46 dp, 138 px at density 3.
            thick = dp(density, BAR_H.toFloat())

            // The new layer is created hidden, as a container.
            val sc = newLayer(parent) ?: return

            // All touches on the layer go through forward.
            val frameLayout = FrameLayout(ctx).apply {
                setOnTouchListener { _, me -> forward(me) }
            }
            val iv = ImageView(ctx).apply { scaleType = ImageView.ScaleType.FIT_XY }
            // Uses a copy of the native handle drawable when available, so the bar matches it.
            nativeDw = nativeDrawable() ?: fallback()
            // The bitmap cache is reset so padBar redraws for this build.
            whiteBmp = null; whiteBmpLen = 0; whiteBmpThick = 0
            iv.setImageDrawable(nativeDw)
            val lp = FrameLayout.LayoutParams(cLen, thick, Gravity.CENTER)
            frameLayout.addView(iv, lp)

            // Without a view manager the layer is released again and nothing is kept.
            val vm = newViewManager(ctx)
            if (vm == null) {
                // 建 ViewManager 失败：释放已建的 layer
                runCatching { Rf.scRelease?.invoke(sc) }
                return
            }
            // Fields are set only after both resources exist.
            this.surfaceControl = sc; this.viewManager = vm
            root = frameLayout; this.imageView = iv
            applyBarColor()
            // Orientation decides the padding applied by applyDims.
            land = isLandscape()
            applyDims()
            applyView(vm, sc, frameLayout, dp(density, BAR_H.toFloat()))
            // Built is set before the layer transaction, so a failure there still leaves a usable
            // bar.
            built = true
            // Puts the layer near the top of its parent's z-order and keeps it invisible until
            // update shows it.
            val ssS = runCatching {
                Rf.newTx()?.also { tx ->
                    Rf.txLayer?.invoke(tx, sc, Int.MAX_VALUE - 2)
                    Rf.txVis?.invoke(tx, sc, false)
                    Rf.txApply?.invoke(tx); Rf.txClose?.invoke(tx)
                }
                null
            }.getOrElse { it }
            if (ssS != null) SLog.e("$LOG_TAG: 初始层级设置失败", ssS)
            // Time since the caption was reported, for the log only; -1 when unknown.
            val lag = if (lastCaptionAt > 0) SystemClock.uptimeMillis() - lastCaptionAt else -1L
            SLog.i("$LOG_TAG: 已建立 layer w=$cLen thick=$thick 距 caption 创建 ${lag}ms")
            // Per-frame updates begin here.
            startTicking()
        }

        private fun buildWhiteBmp(w: Int, h: Int) {
            // Zero sizes and an identical cached size skip the redraw.
            if (w <= 0 || h <= 0 || (whiteBmp != null && whiteBmpLen == w && whiteBmpThick == h)) return
            val bmpS = runCatching {
                val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                // Half the height as corner radius gives fully rounded ends.
                val radius = h / 2f
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
                canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, paint)
                // The native drawable is painted over the white pill at the same size.
                nativeDw?.also { d -> d.setBounds(0, 0, w, h); d.draw(canvas) }
                whiteBmp = bmp; whiteBmpLen = w; whiteBmpThick = h
                null
            }.getOrElse { it }
            if (bmpS != null) SLog.e("$LOG_TAG: 白条位图生成失败", bmpS)
        }

        // === visible 判定 ===

        private fun computeVisible(t: Any): Boolean {
            // Not live in the flexible scenario means hidden.
            if (!isLiveFlexibleTask(t)) return false
            // Any zoom state above 1 hides the bar; a failed read counts as -1 and passes.
            val windowingMode = runCatching { Win.zoomState(t) }.getOrDefault(-1)
            // A caption with zero width and height hides the bar.
            if (windowingMode > 1) return false

            (caption as? View)?.let { if (it.width <= 0 && it.height <= 0) return false }
            // Without a previous placement or a known screen width the bar counts as visible.
            val b = lastB ?: return true
            if (b.width() <= 0) return true
            val sw = screenWidth().toFloat()
            if (sw <= 0f) return true
            // 胶囊在屏幕内的可见宽度至少占 45%
            val visible = minOf(b.right.toFloat(), sw) - maxOf(b.left.toFloat(), 0f)
            // Example: a 540 px bar with left at -300 on a 1080 px screen shows 240 px, below the
            // 243 px needed, so it is hidden.
            return visible >= b.width() * 0.45f
        }

        /**
         * Logs at most once per DIAG_INTERVAL per bar.
         */
        private fun diag(s: String) {
            val now = SystemClock.uptimeMillis()
            if (now - lastDiagAt < DIAG_INTERVAL) return
            lastDiagAt = now
            SLog.i("$DIAG_TAG: $s")
        }

        /**
         * Rounds to nearest and never returns less than 1 px.
         */
        private fun dp(density: Float, v: Float) = (v * density + 0.5f).toInt().coerceAtLeast(1)

        /**
         * Used when the caption has no native handle drawable.
         */
        private fun fallback(): Drawable = GradientDrawable().apply {
            setColor(0xCCFFFFFF.toInt()); cornerRadius = 6f
        }

        // === 转发 + 几何缓存（ACTION_DOWN prepare / MOVE+UP 复用 + dispatchTouchEvent） ===

        private fun forward(me: MotionEvent): Boolean {
            // Rebuilds each touch as if the drag started on the caption's own handle anchor, so
            // the native drag logic moves the window.
            val bar = this
            // Generation captured now; dispatchForward drops the event if release or stop ran
            // before it is delivered.
            val l = bar.deliveryGen.get()
            return runCatching {
                // A bar that lost its session or task stops forwarding, and the gesture state is
                // cleared.
                if (!(bar.built && bar.ownsSession() && isLiveFlexibleTask(bar.task))) {
                    bar.gOk = false; return false
                }
                val d = bar.caption as? View ?: return false
                when (me.actionMasked) {
                    // Only ACTION_DOWN starts a gesture; later events without a prepared gesture
                    // are refused.
                    MotionEvent.ACTION_DOWN -> {
                        val task = bar.task
                        if (task == null || !bar.computeVisible(task)) return false
                        // Starting a drag releases any mode hold.
                        modeHoldUntil = 0L
                        // Raw coordinates, so motion is measured in screen space independent of
                        // the layer's rotation.
                        bar.gDownRawX = me.rawX; bar.gDownRawY = me.rawY; bar.gDownAt = me.eventTime
                        bar.gAxis = 0
                        // prepare fixes the anchor and scale for the whole gesture.
                        bar.gOk = bar.prepare(d)
                        if (!bar.gOk) return false
                    }
                }
                // Later events without a successful ACTION_DOWN are not consumed.
                if (!bar.gOk) return false

                // === derive screen delta from raw coordinates ===
                var sx = me.rawX - bar.gDownRawX
                // Delta since ACTION_DOWN in screen pixels.
                var sy = me.rawY - bar.gDownRawY
                // Density is kept at least 1 for the lock threshold.
                val density = d.resources.displayMetrics.density.coerceAtLeast(1f)

                // === axis lock: suppress cross-axis jitter once one axis dominates ===
                if (bar.land) {
                    // Locks to vertical only after at least 16 dp of vertical motion that exceeds
                    // 1.6 times the horizontal motion; until then only horizontal motion passes.
                    if (bar.gAxis == 0) {
                        val ax = kotlin.math.abs(sx)
                        val ay = kotlin.math.abs(sy)
                        if (ay >= 16f * density && ay > ax * 1.6f) bar.gAxis = 2
                    }
                    // The locked axis keeps its delta, the other is zeroed.
                    if (bar.gAxis == 2) sx = 0f else sy = 0f
                    // Inverse-map screen delta → local coordinate frame of the landscape view
                    val sd = if (bar.sideRight) 1f else -1f
                    // Rotates the delta into the rotated layer's frame. Example with the bar on
                    // the right: a screen delta of (50, 0) becomes (0, -50).
                    val lx = sy * sd; val ly = -sx * sd
                    sx = lx; sy = ly
                }

                // Landscape uses the screen position of the anchor as base, portrait the canvas
                // anchor.
                val baseX = if (bar.land) bar.gScreenX else bar.gAnchorX
                val baseY = if (bar.land) bar.gScreenY else bar.gAnchorY
                val mx = baseX + sx
                val my = baseY + sy
                // Local coordinates always start at the canvas anchor.
                val ax = bar.gAnchorX + sx
                val ay = bar.gAnchorY + sy
                // Created at the base position, which also sets the raw coordinates.
                val ev = MotionEvent.obtain(me.downTime, me.eventTime, me.action, mx, my, me.metaState)
                runCatching { ev.source = me.source }
                // Shifts only the local coordinates to the anchor-based position; in portrait both
                // bases are equal and the shift is zero.
                ev.offsetLocation(ax - mx, ay - my)
                if (me.actionMasked == MotionEvent.ACTION_UP) {
                    SLog.r(DIAG_TAG, "FWD land=${bar.land} sideR=${bar.sideRight} sx=${(me.rawX - bar.gDownRawX).toInt()} sy=${(me.rawY - bar.gDownRawY).toInt()} axis=${bar.gAxis} scale=${bar.gScale}", 300L)
                }

                // 在 caption 所在线程派发；代次/会话已失效或 View 已脱离窗口则丢弃
                val r = Runnable { dispatchForward(l, bar, d, ev) }

                // Delivered synchronously when already on the caption's thread, otherwise posted
                // to it.
                val looper = runCatching { d.handler?.looper }.getOrNull()
                if (looper != null && looper === Looper.myLooper()) {
                    r.run()
                } else {
                    // An event that cannot be posted is recycled here, since dispatchForward will
                    // not run.
                    val posted = looper != null && runCatching { d.post(r) }.getOrDefault(false)
                    if (!posted) runCatching { ev.recycle() }
                }
                // The gesture ends with UP or CANCEL, so the next touch must start with a new
                // ACTION_DOWN.
                if (me.actionMasked == MotionEvent.ACTION_UP || me.actionMasked == MotionEvent.ACTION_CANCEL) {
                    bar.gOk = false
                }
                // Consumes the event whenever it was forwarded.
                true
            }.getOrElse { e ->
                SLog.r(LOG_TAG, "转发触摸异常 ${e.javaClass.simpleName}", 1_000L); bar.gOk = false; false
            }
        }

        /**
         * Uses the display rotation when the caption is attached to a display, otherwise compares
         * the screen's width and height.
         */
        private fun isLandscape(): Boolean {
            val view = caption as? View
            val rotation = view?.display?.rotation
            if (rotation != null) {
                return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
            }
            val metrics = view?.resources?.displayMetrics
            return metrics != null && metrics.widthPixels > metrics.heightPixels
        }

        // === 创建工具（均容错，失败返 null） ===

        private fun newLayer(parent: Any): Any? = runCatching {
            // Each builder step is optional; a missing constructor yields null.
            val sc = Rf.bCtor?.newInstance() ?: return null
            Rf.bName?.invoke(sc, "AcmeHandBar")
            Rf.bParent?.invoke(sc, parent)
            Rf.bHidden?.invoke(sc, true)
            Rf.bContainer?.invoke(sc)
            // Returns the built SurfaceControl, or null when build is missing.
            Rf.bBuild?.invoke(sc)
        }.getOrElse {
            SLog.e("$LOG_TAG: 建 layer 失败", it); null
        }

        private fun newViewManager(ctx: Context): Any? = runCatching {
            // Needs a new SurfaceSession for the view manager; either constructor missing yields
            // null.
            val ss = Rf.ssCtor?.newInstance() ?: return null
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
            // The bar works only while it is not stopped, its session is open and bound to its
            // task, and that session is still the one registered for the task id.
            val t = task ?: return false
            return !stopped && !session.closed && session.task.get() === t &&
                taskSessions[Win.taskId(t)] === session
        }

        /**
         * Ready once a position arrived and at least one diagonal scale exceeds 0.05.
         */
        private fun leashReady(): Boolean =
            !leashX.isNaN() && !leashY.isNaN() && (kotlin.math.abs(leashMatrix00) > 0.05f || kotlin.math.abs(leashMatrix11) > 0.05f)

        private fun leashSigOf(): Int {
            var result = java.lang.Float.floatToRawIntBits(leashX)
            result = 31 * result + java.lang.Float.floatToRawIntBits(leashY)
            result = 31 * result + java.lang.Float.floatToRawIntBits(leashMatrix00)
            result = 31 * result + java.lang.Float.floatToRawIntBits(leashMatrix01)
            result = 31 * result + java.lang.Float.floatToRawIntBits(leashMatrix10)
            result = 31 * result + java.lang.Float.floatToRawIntBits(leashMatrix11)
            return result
        }

        /** 按横竖屏算出白条长度与粗细，设置内边距并重画白条位图。 */
        private fun padBar(f: Float) {
            val iv = imageView ?: return
            var len: Int
            // Landscape: length is half the layer length clamped to 110–220 dp, plus 20 dp, but no
            // longer than the layer.
            if (land) {
                len = minOf(maxOf((cLen * 0.5f).toInt(), dp(f, 110f)), dp(f, 220f)) + dp(f, 20f)
                if (len > cLen) len = cLen
            } else {
                // Portrait: 120 dp, no longer than the layer. Example at density 3 with a 540 px
                // layer: 360 px.
                len = minOf(dp(f, 120f), cLen)
            }
            // Visible bar thickness is 4 dp, one dp thicker in landscape.
            val barThick = dp(f, 4f) + if (land) dp(f, 1f) else 0
            // Side padding centres the bar; example: (540 − 360) / 2 = 90 px.
            val side = ((cLen - len) / 2).coerceAtLeast(0)
            val edge = dp(f, 9f)
            // Remaining height after the 9 dp edge gap and the bar. Example at density 3: 138 − 27
            // − 12 = 99 px.
            val rest = (thick - edge - barThick).coerceAtLeast(0)
            // Inner places the gap toward the far edge and the bar near the window's edge from the
            // inside; outer puts it 9 dp from the layer edge next to the window.
            if (inner) {
                iv.setPadding(side, rest, side, edge)
            } else {
                iv.setPadding(side, edge, side, rest)
            }
            // The bitmap matches the bar's visible size, not the layer's.
            buildWhiteBmp(len, barThick)
            // Reapplies the tint when compact, since the image may have been replaced.
            if (compact) applyBarColor()
        }

        /** 求手势锚点（画布坐标）及其对应的屏幕坐标。 */
        private fun prepare(view: View): Boolean {
            // A zero-sized caption cannot be anchored, so the gesture is refused.
            val cvW = view.width
            val cvH = view.height
            if (cvW <= 0 || cvH <= 0) return false
            val task = task ?: return false
            val b = Rt.callNoArg(task, "getBounds") as? Rect ?: return false
            val s0 = runCatching { Hooks.scaleOf(task) }.getOrDefault(0f)
            // An unreadable live scale counts as 1.
            val s = if (s0 > 0.05f && s0 <= 2f) s0 else 1f
            // Ratio of the window's on-screen width to the caption canvas width. Example: bounds
            // width 1080, scale 0.6, canvas 1080 give 0.6.
            gScale = (b.width() * s / cvW).coerceIn(0.1f, 2f)

            // Anchor priority: centre of the bottom handle button, then the handle button region,
            // then 16 dp above the canvas bottom centre.
            val btn = regionOf(caption, "mBottomHandleButtonRegion")
                ?.takeIf { !it.isEmpty }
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
            // Maps the anchor to screen space using the bounds origin, not the leash position.
            gScreenX = nx * gScale + b.left
            gScreenY = ny * gScale + b.top
            return true
        }

        private fun rebuild() {
            if (rebuilding) return
            rebuilding = true
            runCatching { release() }
            runCatching { ensure() }
            rebuilding = false
            onUi { rebuild2(this) }
        }

        private fun refreshBase(s: Float, v: Rect?) {
            // No task or an empty rect changes nothing.
            val t = task ?: return
            if (v == null || v.width() <= 0) return
            // A partial scale records a base; otherwise an existing base is read.
            val base: Base? = if (s > 0.05f && s < 0.99f) putBase(t, s, v) else baseOf(t)
            if (base == null) return
            openScale = base.scale
            openBounds = Rect(base.bounds)
            val tid = runCatching { Win.taskId(t) }.getOrDefault(0)
            val cached = if (tid > 0) convMap[tid] else null
            // Mode source priority: cached mode, then the base comparison in taskStateOf, then the
            // live scale at 99% of the base.
            when {
                cached != null -> applyCompact(cached)
                taskStateOf(t) == 1 -> applyCompact(true)
                else -> {
                    val liveS = runCatching { Hooks.scaleOf(t) }.getOrDefault(0f)
                    if (liveS > 0.05f && liveS < 2f) applyCompact(liveS >= base.scale * 0.99f)
                }
            }
        }

        /**
         * Screen height from the caption's resources; 0 without a view.
         */
        private fun screenHeight(): Int {
            val view = caption as? View ?: return 0
            return view.resources.displayMetrics.heightPixels
        }

        private fun screenWidth(): Int {
            val view = caption as? View ?: return 0
            return view.resources.displayMetrics.widthPixels
        }

        private fun startTicking() {
            // Only a bar with a valid session and no running callback starts ticking.
            if (!ownsSession() || frameCb != null) return
            val ch = try { Choreographer.getInstance() }
                     catch (e: Throwable) { null }
                ?: run {
                    SLog.i("HandBar: 拿不到 Choreographer，只能靠系统回调")
                    return
                }
            val cb = object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    // A callback replaced by restart or release stops at once.
                    if (frameCb !== this) return
                    try {
                        lastTickAt = SystemClock.uptimeMillis()
                        tickCount++
                        runCatching { update(null, null) }
                            .onFailure { SLog.i("HandBarDiag: tick 异常 ${it.javaClass.simpleName}") }
                        val beatNow = SystemClock.uptimeMillis()
                        // Heartbeat log at most every 2 s.
                        if (beatNow - lastBeat > 2000L) {
                            lastBeat = beatNow
                            SLog.i("HandBarBeat: n=$tickCount b=$lastB vis=$supposedVisible land=$land"
                                + " sideR=$sideRight lastS=$lastS ime=${runCatching { Hooks.imeShown() }.getOrElse { false }}")
                        }
                    } catch (e: Throwable) {
                        runCatching { SLog.i("HandBarDiag: doFrame 异常 ${e.javaClass.simpleName}") }
                    }
                    // Reposts only while this callback is current and the session is still owned,
                    // so the loop ends by itself after stop or release.
                    if (frameCb !== this || !ownsSession()) return
                    runCatching { ch.postFrameCallback(this) }
                }
            }
            // Stored before posting, so the first frame passes the identity check.
            frameCb = cb
            runCatching { ch.postFrameCallback(cb) }
                .onFailure { SLog.i("HandBarDiag: 首帧投递失败 ${it.javaClass.simpleName}") }
            SLog.i("HandBar: 已启动每帧轮询")
        }

        /** 双模式：按当前缩放比对照开窗基准决定是否切换外观。 */
        private fun updateDualMode(s: Float, z: Boolean) {
            if (!Cfg.dualMode() || !z) return
            // Skipped while a hold is active.
            if (SystemClock.uptimeMillis() < modeHoldUntil) return
            if (s <= 0.05f || s > 2f || !supposedVisible) return
            val zoom = runCatching { Win.zoomState(task) }.getOrDefault(-1)
            // Only zoom state 1 is evaluated.
            if (zoom != 1) return
            val open = openScale
            // A window below half its open scale is left alone.
            if (open > 0f && s < 0.5f * open) return
            // Without a known open scale, a shown bar that has been still for 2 frames below 0.99
            // records a base from the task bounds and marks convenient; with one, evaluation is
            // skipped only when the window is at 0.99 or more while the base is below 0.985.
            if (open <= 0f) {
                if (everShown && !(s >= 0.99f) && mStable >= 2) {
                    val b = Rt.callNoArg(task, "getBounds")
                    refreshBase(s, b as? Rect)
                    // refreshBase may still leave openScale at 0, for example when putBase refused
                    // the scale.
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
            // Reports false when the last tick is 700 ms old or older, or before the first tick.
            // Example: last tick 500 ms ago is alive, 800 ms ago is not.
            return !stopped && built && frameCb != null &&
                lastTickAt != 0L &&
                SystemClock.uptimeMillis() - lastTickAt < STALL_MS
        }

        fun applyCompact(c: Boolean) {
            // True when the flag actually changes.
            val wasCompact = compact != c
            compact = c
            val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
            // The cache is written even when the flag is unchanged.
            if (tid > 0) convMap[tid] = c
            // Recoloring happens on the main thread only for a real change.
            if (wasCompact) onUi { applyCompact2(this) }
        }

        /**
         * Builds only for an owned session that is not built yet.
         */
        fun ensure() {
            if (ownsSession() && !built) build()
        }

        fun hideNow() {
            visible = false
            // Dirty forces the next visible update to re-send position and visibility.
            dirty = true
            val sc = surfaceControl ?: return
            // An invalid or released layer is skipped.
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
            // A stopped bar ignores IME changes.
            if (stopped) return
            holdGeom = true
            holdAt = SystemClock.uptimeMillis()
            // Canvas height and rect at the moment of the change; update compares against them to
            // detect that the layout moved.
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
            // Zero sizes are ignored.
            if (lastCvW <= 0 || lastCvH <= 0) return
            val prevH = this.lastCvH
            // The first size only gets recorded; a later change hides the bar and resets the fade
            // and stability so it reappears after settling.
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
            // Matrices with both diagonal entries near zero are ignored, so the last usable
            // transform is kept.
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
            // Invalidates queued touches first.
            geometryOk = false
            deliveryGen.incrementAndGet()
            val tid = runCatching { Win.taskId(task) }.getOrDefault(-1)
            SLog.i("HandBar: 白条释放 task=$tid")
            // Two-argument remove: a leash already taken over by a newer bar stays mapped to it.
            taskLeash?.let { leashMap.remove(it, this) }
            // Clearing the callback makes the next frame end the tick loop.
            frameCb = null
            lastB = null
            lastS = -1f
            // Reset to 0, so the next update compares a contact-strip offset of 0 as unchanged.
            lastOff = 0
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
            // View manager first, then the layer, only if it is still valid.
            runCatching { Rf.vmRelease?.invoke(vm) }
            if (selfSc != null && Rf.isValid(selfSc)) {
                runCatching { Rf.scRelease?.invoke(selfSc) }
            }
        }

        fun restart() {
            // Restart requires an owned session; it rebuilds if needed, restarts ticking and
            // leaves the bar hidden until the next update shows it.
            if (!ownsSession()) return
            // Clearing first lets startTicking create a new callback; the old one stops at its
            // next frame.
            frameCb = null
            lastTickAt = 0L
            ensure()
            startTicking()
            hideNow()
        }

        fun startTick() {
            startTicking()
        }

        /**
         * Stops without releasing: layer and view manager remain until release.
         */
        fun stop() {
            stopped = true
            geometryOk = false
            deliveryGen.incrementAndGet()
            hideNow()
        }

        // 紧凑（便捷）模式白条染成蓝色，自由模式保持白色
        private fun applyBarColor() {
            val iv = imageView ?: return
            val bmp = whiteBmp
            // The drawn bitmap is used when available, otherwise the native drawable.
            if (bmp != null) iv.setImageBitmap(bmp) else iv.setImageDrawable(nativeDw)
            // Compact bars get a color filter; others have it cleared.
            if (compact) iv.setColorFilter(0xFF3482FF.toInt()) else iv.clearColorFilter()
        }

        // 按当前方向重排白条；横屏靠图层矩阵转 90°，图层尺寸不变
        private fun applyDims() {
            val iv = imageView ?: return
            // Landscape starts inside; portrait switches later in update depending on space below
            // the window.
            inner = land
            padBar(iv.resources.displayMetrics.density)
            applyBarColor()
            dirty = true
        }

        private fun applyView(vm: Any, sc: Any, view: View, h: Int) {
            // Layer-sized window covering the whole layer as touch region.
            val wlp = WindowManager.LayoutParams(
                cLen, h, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                // HARDWARE_ACCELERATED | LAYOUT_IN_SCREEN | NOT_TOUCH_MODAL | NOT_FOCUSABLE
                0x01000000 or 0x100 or 0x20 or 0x8, PixelFormat.TRANSLUCENT,
            )
            // Top-left gravity so the view sits at the layer's origin.
            wlp.gravity = Gravity.TOP or Gravity.LEFT
            runCatching { wlp.setFitInsetsTypes(0) }
            wlp.title = "AcmeHandBar"
            // Extra flag passed to the view manager with the view.
            val extras = Bundle().apply { putBoolean("flexible_set_excluding_layer", true) }
            // A failed setView is logged; the bar stays built but has no view.
            runCatching { Rf.vmSetView?.invoke(vm, sc, view, wlp, Region(0, 0, cLen, h), extras) }
                .onFailure { SLog.e("$LOG_TAG: setView 失败", it) }
        }

        /**
         * 每帧轮询与系统回调都走这里：按任务当前的可见矩形摆放白条图层并决定显隐。rect 是系统
         * 回调带来的矩形；tx 是系统那次的事务，白条另开事务提交，不掺进去。
         */
        fun update(tx: Any?, rect: Rect?) {
            val t = task
            // Without an owned session the bar is hidden if shown and nothing else happens.
            if (t == null || !ownsSession()) { if (visible) hideNow(); return }
            // Builds lazily; a failed build ends this update.
            if (!built) { ensure(); if (!built) return }
            val now = SystemClock.uptimeMillis()
            // First time this bar updated since release.
            if (firstSeenAt == 0L) firstSeenAt = now
            val cv = caption as? View
            // Caption size changes hide the bar via notifySize.
            cv?.let { notifySize(it.width, it.height) }
            val l = isLandscape()
            // An orientation change re-pads the bar and marks it dirty.
            if (l != land) { land = l; applyDims() }
            val b = Rt.callNoArg(t, "getBounds") as? Rect
            // 几何来源：叶子层的位置与矩阵 → 系统回调矩形 → 任务可见矩形
            val vis = if (leashReady() && b != null && !b.isEmpty) Rect(
                leashX.toInt(), leashY.toInt(),
                (leashX + b.width() * leashMatrix00).toInt(), (leashY + b.height() * leashMatrix11).toInt(),
            ) else (rect ?: visibleRect(t))?.let { Rect(it) }
            // No usable rect means hidden.
            if (vis == null || vis.isEmpty) { if (visible) hideNow(); return }
            // Scale is visible width over bounds width; 0 when bounds are unknown.
            val s = if (b != null && b.width() > 0) vis.width().toFloat() / b.width() else 0f
            // Counts frames whose rect did not move, so the bar waits for animations to land.
            if (vis == lastVis) mStable++ else mStable = 0
            // A copy, since the source rect may change later.
            lastVis = Rect(vis)
            lastS = s
            if (holdGeom) {
                // After the IME came or went: show again once the rect has left the held one and
                // stayed put for 3 frames, or after STALL_MS at the latest.
                val moved = vis != holdVis || lastCvH != holdCanvasHeight
                if (!(moved && mStable >= 3) && now - holdAt < STALL_MS) { if (visible) hideNow(); return }
                holdGeom = false
            }
            // Mode is evaluated on every update with the computed scale.
            updateDualMode(s, true)
            // 联系人条占着窗口下方时，白条让到条下面
            val off = runCatching { ContactBar.bottomOffset(t) }.getOrDefault(0)
            // Offset by the contact strip below the window; a change forces repositioning.
            if (off != lastOff) { lastOff = off; dirty = true }
            val sw = screenWidth()
            val sh = screenHeight()
            val x: Int
            val y: Int
            val nb: Rect
            if (land) {
                // 横屏：竖贴在窗口朝屏幕中线的一侧，竖直居中
                sideRight = vis.centerX() < sw / 2
                // The layer is turned 90° around its origin, so its thickness reaches back toward
                // the window from x; nb is the screen rect it then covers. Example on the right:
                // vis.right 800, thick 138 gives x 938 and a covered span from 800 to 938.
                x = if (sideRight) vis.right + thick else vis.left - thick
                y = if (sideRight) vis.centerY() - cLen / 2 else vis.centerY() + cLen / 2
                nb = if (sideRight) Rect(vis.right, y, vis.right + thick, y + cLen) else Rect(vis.left - thick, y - cLen, vis.left, y)
            } else {
                // 竖屏：贴在窗口（及联系人条）下方，底下放不下就收进窗口底边
                val wantInner = sh > 0 && vis.bottom + off + thick > sh
                // Moving between inside and outside re-pads the bar for the other edge.
                if (wantInner != inner) { inner = wantInner; cv?.let { padBar(it.resources.displayMetrics.density) }; dirty = true }
                x = vis.centerX() - cLen / 2
                // Example: screen height 2400, window bottom 2300, no strip, thick 138: 2438
                // exceeds 2400, so the bar goes inside at y 2162.
                y = if (inner) vis.bottom - thick else vis.bottom + off
                nb = Rect(x, y, x + cLen, y + thick)
            }
            // Moved compares the whole covered rect, so any change in position or side counts.
            val moved = nb != lastB
            lastB = nb
            // A first appearance waits for 2 still frames; a shown bar follows every frame (drags).
            val show = (visible || mStable >= 2) && computeVisible(t)
            // A hidden bar needs 2 still frames before it appears; a shown bar follows every
            // frame, which keeps it attached during drags.
            supposedVisible = show
            if (!show) { if (visible) hideNow(); return }
            // No transaction when nothing changed.
            if (visible && !moved && !dirty) return
            val sc = surfaceControl ?: return
            if (!Rf.isValid(sc)) return
            val ok = runCatching {
                val ntx = Rf.newTx() ?: return
                // Landscape turns the layer by 90°, towards the side it sits on.
                val sd = if (sideRight) 1f else -1f
                // Landscape turns the layer toward its side; portrait resets the matrix to
                // identity.
                if (land) Rf.txMatrix?.invoke(ntx, sc, 0f, sd, -sd, 0f) else Rf.txMatrix?.invoke(ntx, sc, 1f, 0f, 0f, 1f)
                // Each show sets position, alpha 1 and visibility in its own transaction, separate
                // from the system's.
                Rf.txPos?.invoke(ntx, sc, x.toFloat(), y.toFloat())
                Rf.txAlpha?.invoke(ntx, sc, 1f)
                Rf.txVis?.invoke(ntx, sc, true)
                Rf.txApply?.invoke(ntx)
                Rf.txClose?.invoke(ntx)
            }.onFailure { SLog.r(LOG_TAG, "定位失败 ${it.javaClass.simpleName}", 1_000L) }.isSuccess
            // A failed transaction leaves the bar marked as not visible, so the next update tries
            // again.
            if (!ok) return
            // The fade acts on the view's alpha, while the layer alpha is already 1.
            if (!visible && !animPlayed) {
                // 首次出现淡入一次
                animPlayed = true
                animAt = now
                root?.let { v -> v.alpha = 0f; v.animate().alpha(1f).setDuration(150L).start() }
            }
            // State is updated only after a successful transaction.
            visible = true
            dirty = false
            everShown = true
            geometryOk = true
            diag("show task=${runCatching { Win.taskId(t) }.getOrDefault(-1)} b=$nb s=$s land=$land")
        }

        companion object {
            /** 在 caption 所在线程派发一次转发的触摸；代次/会话已失效或 View 已脱离窗口则丢弃。 */
            @JvmStatic
            fun dispatchForward(l: Long, bar: Bar, d: View, ev: MotionEvent) {
                // The event is delivered only if the generation is unchanged, the bar still owns
                // its session, the task is live and the view is still attached.
                try {
                    if (l == bar.deliveryGen.get() && bar.built && bar.ownsSession() &&
                        isLiveFlexibleTask(bar.task) && d.isAttachedToWindow) {
                        // Marks the thread so the touch-guard hooks let this event through.
                        forwarding.set(true)
                        runCatching { d.dispatchTouchEvent(ev) }
                    }
                } finally {
                    // Flag removal and recycle happen in every case, delivered or not.
                    forwarding.remove()
                    ev.recycle()
                }
            }

            @JvmStatic
            fun rebuild2(bar: Bar): Any {
                runCatching { bar.update(null, null) }
                return Unit
            }

            /**
             * Main-thread recolor after a mode change.
             */
            @JvmStatic
            fun applyCompact2(bar: Bar): Any {
                bar.applyBarColor()
                return Unit
            }
        }
    }

    /**
     * Per-task geometry written from transaction hooks and system callbacks and read by
     * visibleRect, sysRect and liveGeom.
     */
    class Live {
        /**
         * True once a position was accepted by onTxPos.
         */
        @Volatile var ok = false
        @Volatile var x = Float.NaN
        @Volatile var y = Float.NaN
        @Volatile var m00 = 1f
        @Volatile var m01 = 0f
        @Volatile var m10 = 0f
        @Volatile var m11 = 1f
        @Volatile var alpha = 1f
        // 系统回调给的矩形与记录时刻
        @Volatile var sys: Rect? = null
        @Volatile var sysAt = 0L
    }

    class PendingBase {
        var scale = 0f
    }

    // reflective-static: startup cache
    object Rf {
        /**
         * Class.forName runs when Rf is first used; the members below are each null when their
         * lookup fails.
         */
        private val scCls: Class<*> = Class.forName("android.view.SurfaceControl")
        private val bCls: Class<*> = Class.forName("android.view.SurfaceControl\$Builder")
        private val txCls: Class<*> = Class.forName("android.view.SurfaceControl\$Transaction")
        private val vmCls: Class<*> = Class.forName("android.view.FlexibleTaskExtraViewManager")
        private val ssCls: Class<*> = Class.forName("android.view.SurfaceSession")
        private val f = Float::class.javaPrimitiveType!!
        private val i = Int::class.javaPrimitiveType!!
        private val b = Boolean::class.javaPrimitiveType!!

        /**
         * Builder members used by newLayer.
         */
        val bCtor: Constructor<*>? = runCatching { bCls.getConstructor() }.getOrNull()
        val bName: Method? = runCatching { bCls.getMethod("setName", String::class.java) }.getOrNull()
        val bParent: Method? = runCatching { bCls.getMethod("setParent", scCls) }.getOrNull()
        val bHidden: Method? = runCatching { bCls.getMethod("setHidden", b) }.getOrNull()
        val bContainer: Method? = runCatching { bCls.getMethod("setContainerLayer") }.getOrNull()
        val bBuild: Method? = runCatching { bCls.getMethod("build") }.getOrNull()

        /**
         * Transaction members; txPos, txMatrix, txAlpha and txVis are also what install logs as
         * resolved.
         */
        private val txCtor: Constructor<*>? = runCatching {
            txCls.getDeclaredConstructor().apply { isAccessible = true }
        }.getOrNull()
        val txPos: Method? = runCatching { txCls.getMethod("setPosition", scCls, f, f) }.getOrNull()
        val txCrop: Method? = runCatching { txCls.getMethod("setCrop", scCls, Rect::class.java) }.getOrNull()
        val txMatrix: Method? = runCatching { txCls.getMethod("setMatrix", scCls, f, f, f, f) }.getOrNull()
        val txAlpha: Method? = runCatching { txCls.getMethod("setAlpha", scCls, f) }.getOrNull()
        val txVis: Method? = runCatching { txCls.getMethod("setVisibility", scCls, b) }.getOrNull()
        val txRelLayer: Method? = runCatching { txCls.getMethod("setRelativeLayer", scCls, scCls, i) }.getOrNull()
        val txLayer: Method? = runCatching { txCls.getMethod("setLayer", scCls, i) }.getOrNull()
        val txReparent: Method? = runCatching { txCls.getMethod("reparent", scCls, scCls) }.getOrNull()
        val txApply: Method? = runCatching { txCls.getMethod("apply") }.getOrNull()
        val txClose: Method? = runCatching { txCls.getMethod("close") }.getOrNull()
        val scRelease: Method? = runCatching { scCls.getMethod("release") }.getOrNull()
        private val scValid: Method? = runCatching { scCls.getMethod("isValid") }.getOrNull()

        val ssCtor: Constructor<*>? = runCatching { ssCls.getConstructor() }.getOrNull()

        val vmCtor: Constructor<*>? = runCatching {
            vmCls.getConstructor(Context::class.java, Configuration::class.java, ssCls)
        }.getOrNull()
        val vmSetView: Method? = runCatching {
            vmCls.getMethod(
                "setView", scCls, View::class.java, WindowManager.LayoutParams::class.java,
                Region::class.java, Bundle::class.java,
            )
        }.getOrNull()
        val vmRelayout: Method? = runCatching { vmCls.getMethod("relayout", WindowManager.LayoutParams::class.java) }.getOrNull()
        val vmTouch: Method? = runCatching { vmCls.getMethod("setTouchRegion", Region::class.java) }.getOrNull()
        val vmRelease: Method? = runCatching { vmCls.getMethod("release") }.getOrNull()
        val vmReparent: Method? = runCatching { vmCls.getMethod("reparent", txCls, scCls) }.getOrNull()

        fun isValid(sl: Any?): Boolean {
            if (sl == null) return false
            // Answers true when isValid cannot be looked up, and false when the call fails.
            return scValid?.let { runCatching { it.invoke(sl) as? Boolean ?: false }.getOrDefault(false) } ?: true
        }

        /**
         * Prefers the declared constructor, then the public one; null when neither works.
         */
        fun newTx(): Any? {
            txCtor?.let { return runCatching { it.newInstance() }.getOrNull() }
            return runCatching { txCls.getConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
        }
    }

    // ===== 6. 回调入口 =====

    class Callback : InvocationHandler {
        /**
         * Clears the task's death tombstone only if the session is still registered and open when
         * this runs.
         */
        private fun clearDead(taskId: Int, sn: TaskSession) {
            if (taskSessions[taskId] === sn && !sn.closed) deadTasks.remove(taskId)
        }

        /**
         * Proxy handler for the controller listener: dispatches by method name and returns null
         * for every method; exceptions are swallowed.
         */
        override fun invoke(p: Any?, m: Method?, a: Array<out Any?>?): Any? = runCatching {
            val arg = a ?: emptyArray()
            when (m?.name) {
                "onFlexibleTaskChanged" -> onFrame(arg.getOrNull(0), arg.getOrNull(1), arg.getOrNull(2) as? Rect)
                "onFlexibleTaskDestroyed" -> arg.getOrNull(0)?.let { onDestroyed(it) }
                "onLeashVisibilityChanged" -> {
                    // Arguments: task, visibility flag (missing counts as hidden) and an optional
                    // reason.
                    val task = arg.getOrNull(0); val vis = arg.getOrNull(1) as? Boolean ?: false; val reason = arg.getOrNull(2) as? String
                    // Visible with an active session: tombstone cleared on the main thread and a
                    // frame pushed without a rect, so the bar repositions from leash or stored
                    // geometry.
                    if (vis) {
                        val sn = task?.let { activeSession(it) }
                        if (sn != null) {
                            // 同一 session 恢复时才解除死亡墓碑
                            task.let { t ->
                                val taskId = Win.taskId(t)
                                // Cleared on the main thread, where deadTasks is written.
                                onUi { clearDead(taskId, sn) }
                            }
                            // Tasks without an active session are ignored.
                            onFrame(null, task, null)
                        }
                    }
                    else if (reason?.startsWith("exit", ignoreCase = true) == true) destroyByTask(task)
                    else hideByTask(task)
                }
                "onLeashPositionChanged" -> { onFrame(arg.getOrNull(0), arg.getOrNull(1), arg.getOrNull(3) as? Rect) }
            }
            // Listener methods get null back.
            null
        }.getOrNull()
    }
}
