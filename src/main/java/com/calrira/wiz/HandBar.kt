package com.calrira.wiz

import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import unnamed.HashUtil
import unnamed.HookLambda

object HandBar {

    private val bars = LinkedHashMap<Any, Bar>()

    private val nativeAlpha = WeakHashMap<View, Float>()

    private val reopenPermits = ConcurrentHashMap<Int, ReopenPermit>()

    private val convMap = ConcurrentHashMap<Int, Boolean>()

    // 双模式识别 —— 按 taskId 跟踪连续一致计数
    private val modeStates = ConcurrentHashMap<Int, ModeState>()

    private var alphaGet: Method? = null

    private var alphaSet: Method? = null

    @Volatile private var controller: Any? = null

    @Volatile private var listener: Any? = null

    @Volatile private var listenerCls: Class<*>? = null

    @Volatile private var launchHooked = false

    @Volatile private var enterHooked = false

    private var reboundHooked = false

    @Volatile private var rehooked = false

    // 此时刻之前跳过模式判定
    @Volatile private var springUntil = 0L

    private var loggedHide = false

    private val NATIVE_HANDLE_FIELDS = arrayOf("mBottomHandleView", "mBottomHandleLongView")

    class ModeState {
        var count = 0
        var lastAt = 0L
        var pending = false
    }

    class ReopenPermit(task: Any, val previous: TaskSession) {
        @Volatile var entered: TaskSession? = null
        val task = WeakReference<Any>(task)
    }

    class TaskSession(task: Any?) {
        @Volatile var closed = false
        val task = WeakReference<Any>(task)
    }

    // 模式与当前状态不一致时：immediate 立即切换，否则间隔 300ms 后连续 3 次不一致才切换
    private fun evalModeState(task: Any, scale: Float, open: Float, immediate: Boolean = false) {
        // No decision while open is not positive, since the scale ratio has no meaning then, or
        // while the spring window set in springUntil is still running.
        if (open <= 0f || SystemClock.uptimeMillis() < springUntil) return
        val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
        // A task id that cannot be read falls back to 0 and is ignored, so no ModeState is created
        // for it.
        if (tid <= 0) return
        val now = SystemClock.uptimeMillis()
        val state = modeStates.getOrPut(tid) { ModeState() }
        // If this task has no convMap entry, its current mode is taken from taskStateOf == 1.
        val wasConv = convMap[tid] ?: (taskStateOf(task) == 1)
        // Hysteresis: a task already in 便捷 mode stays there down to 99% of open, but entering
        // needs 99.9%. With open=1000, leaving happens below 990 and entering at 999 or more, so a
        // scale hovering near 995 does not flip back and forth.
        val conv = if (wasConv) scale >= 0.99f * open else scale >= 0.999f * open
        if (conv == wasConv) {
            state.pending = false
            state.count = 0
            return
        }
        if (immediate) {
            state.pending = false
            state.count = 0
            state.lastAt = now
            applyModeSideEffects(task, conv)
            SLog.i("HandBar: 双模式(即时) -> ${if (conv) "便捷" else "自由"} tid=$tid scale=$scale open=$open")
            runCatching { MiniUI.buzz() }
        } else if (now - state.lastAt >= 300L) {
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

    private fun findBar(task: Any?): Bar? {
        if (task == null) return null
        synchronized(bars) {
            return bars.values.firstOrNull { it.task === task }
        }
    }

    private fun handleRegion(task: Any?): Rect? = regionOf(task, "mHandleButtonRegion")

    private fun hideByTask(task: Any?) {
        val bar = findBar(task) ?: return
        onUi {
            // This runs later on the UI thread, and by then the caption may map to a different
            // Bar. Only the instance that is still registered gets hidden.
            val current = synchronized(bars) { bars[bar.caption] }
            if (current !== bar) return@onUi
            runCatching { bar.hideNow() }
        }
    }

    private fun hideNative(task: Any?) {
        if (task == null) return
        val found = ArrayList<String>(2)
        var changed = false
        for (field in NATIVE_HANDLE_FIELDS) {
            val view = Rt.get(task, field) as? View ?: continue
            found.add(field)
            // A field found without an alpha setter is still listed in the one-time log.
            val setA = alphaSet ?: continue
            val g = alphaGet
            // If there is no getter or the read fails, 1f is assumed so the view still gets
            // hidden.
            val cur = runCatching { g?.invoke(view) }.getOrNull() as? Float ?: 1f
            // Only the first alpha seen is recorded, so hiding the same view again does not
            // overwrite its real alpha with 0.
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
        // The touch region is refreshed only when some handle actually changed alpha.
        if (changed) Rt.callNoArgQ(task, "updateTouchRegion")
    }

    // 挂控制器
    private fun hookController(cl: ClassLoader?) {
        val ctlCls =
            Rt.cls(cl, "com.android.server.wm.FlexibleTaskController")
                ?: return SLog.i("HandBar: 未找到 FlexibleTaskController")
        val listenerCls0 =
            Rt.cls(
                cl,
                "com.android.server.wm.FlexibleTaskController\$OnFlexibleTaskInfoChangedListener",
            )
                ?: return SLog.i("HandBar: 未找到 OnFlexibleTaskInfoChangedListener")
        if (!launchHooked) {
            val ext = Rt.cls(cl, "com.android.server.wm.TaskExtImpl")
            val launch = ext?.let { Rt.methodByName(it, "setLaunchParams", 2) }
            if (launch != null) {
                launchHooked =
                    runCatching {
                            XBridge.xp?.hook(launch)?.intercept { chain ->
                                val task = runCatching { Rt.get(chain.thisObject, "mTask") }.getOrNull()
                                val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
                                // The permit is created before proceed() so that it exists while
                                // the launch runs. If proceed() fails, the permit is revoked and
                                // the original error is rethrown.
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
            HashUtil.logFlag("HandBar: 小窗启动许可挂钩=", launchHooked)
        }
        if (!enterHooked) {
            val enter = Rt.methodByName(ctlCls, "enterFlexibleTaskWindow", 2)
            if (enter != null) {
                enterHooked =
                    runCatching {
                            XBridge.xp?.hook(enter)?.intercept { chain ->
                                val task = chain.args.getOrNull(0)
                                val tid = runCatching { Win.taskId(task) }.getOrDefault(0)
                                // The permit is read before proceed(), so a failed entry revokes
                                // the same permit that was present when entry started.
                                val permit = reopenPermits[tid]
                                try {
                                    val result = chain.proceed()
                                    // Failures after proceed() are only logged, so they never
                                    // revoke the reopen permit. Revoking is kept for the case
                                    // where the entry itself failed.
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
            HashUtil.logFlag("HandBar: 真实入窗会话挂钩=", enterHooked)
        }
        listenerCls = listenerCls0
        if (listener == null) {
            listener =
                runCatching {
                        Proxy.newProxyInstance(listenerCls0.classLoader, arrayOf(listenerCls0), Callback())
                    }
                    .onFailure { SLog.e("HandBar: 建 listener 失败", it) }
                    .getOrNull()
        }
        // Controllers constructed later are bound here, and the static instance below covers one
        // that already exists.
        runCatching { XBridge.hookAllConstructors(ctlCls, XMH.after { bindController(it.thisObject) }) }
            .onFailure { SLog.e("HandBar: 挂构造器失败", it) }
        staticField(ctlCls, "sFlexibleTaskController")?.let { bindController(it) }
        HashUtil.logFlag("HandBar: controller 已就绪=", controller != null)
    }

    private fun hookControllerOnce() {
        if (rehooked) return
        // The flag is set before the attempt, so a failed hook is never retried.
        rehooked = true
        hookController(null)
    }

    private fun hookRebound(task: Any?) {
        if (reboundHooked) return
        // Set before any lookup, so a missing class or method is not searched for again.
        reboundHooked = true
        runCatching {
                val cls = Rt.cls(Hooks.CL, "com.android.server.wm.FlexibleWindowAnimator")
                val method = cls?.let { Ref.methodByName(it, "startBottomHandleReboundTaskSpringAnim", 6) }
                if (method == null) {
                    SLog.i("HandBar: 未找到 startBottomHandleReboundTaskSpringAnim")
                    return
                }
                XBridge.hookMethod(method, XMH.before(HookLambda(this, 6)))
                SLog.i("HandBar: startBottomHandleReboundTaskSpringAnim 已挂钩")
            }
            .onFailure { SLog.e("HandBar: 挂底部回弹失败", it) }
        runCatching {
                val cls = Rt.cls(Hooks.CL, "com.android.server.wm.FlexibleTaskController")
                val method = cls?.let { Ref.methodByName(it, "resizeTaskByVisibleBounds", 3) }
                if (method == null) {
                    SLog.i("HandBar: 未找到 resizeTaskByVisibleBounds")
                    return
                }
                XBridge.hookMethod(method, XMH.before(HookLambda(this, 7)))
                SLog.i("HandBar: resizeTaskByVisibleBounds 已挂钩")
            }
            .onFailure { SLog.e("HandBar: 挂可见矩形失败", it) }
        runCatching {
                val cls = Rt.cls(Hooks.CL, "com.android.server.wm.FlexibleTaskController")
                val method = cls?.let { Ref.methodByName(it, "notifyFlexibleTaskChanged", 6) }
                if (method == null) {
                    SLog.i("HandBar: 未找到 notifyFlexibleTaskChanged")
                    return
                }
                XBridge.hookMethod(method, XMH.before(HookLambda(this, 8)))
                SLog.i("HandBar: notifyFlexibleTaskChanged 已挂钩(模式驱动)")
            }
            .onFailure { SLog.e("HandBar: 挂模式驱动失败", it) }
    }

}
