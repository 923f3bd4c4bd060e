package com.calrira.wiz

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Region
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

@SuppressLint("DiscouragedPrivateApi", "PrivateApi")
object HandBar {

    // ===== 1. 数据/状态类 =====

    class TaskSession(task: Any?) {
        /**
         * The task is held weakly, so a session never keeps the task alive.
         */
        val task = WeakReference(task)
        @Volatile var closed = false
    }

    class ReopenPermit(task: Any, val previous: TaskSession) {
        val task = WeakReference(task)
        @Volatile var entered: TaskSession? = null
    }

    class Base(
        val task: WeakReference<Any>,
        val scale: Float,
        val bounds: Rect,
        val orient: Int,
    )

    class Live {
        @Volatile var ok = false
        @Volatile var x = Float.NaN
        @Volatile var y = Float.NaN
        /**
         * The 2x2 matrix starts as identity: m00=1, m01=0, m10=0, m11=1.
         */
        @Volatile var m00 = 1f
        @Volatile var m01 = 0f
        @Volatile var m10 = 0f
        @Volatile var m11 = 1f
        @Volatile var alpha = 1f
    }

    class PendingBase {
        var scale = 0f
    }

    // ===== 2. 内部状态（仅 HandBar 协调） =====

    // 死亡墓碑：只封堵这些 dead id
    private val deadTasks = HashMap<Int, Long>()
    private val taskSessions = ConcurrentHashMap<Int, TaskSession>()

    class ModeState {
        var count = 0
        var lastAt = 0L
        var pending = false
    }

    // reflective-static: startup cache
    object Rf {
        /**
         * These class lookups are not wrapped in runCatching, so a missing class makes the first
         * access to Rf fail.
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
         * Each member lookup below becomes null on failure, so one missing method disables only
         * the feature that uses it.
         */
        val bCtor: Constructor<*>? = runCatching { bCls.getConstructor() }.getOrNull()
        val bName: Method? = runCatching { bCls.getMethod("setName", String::class.java) }.getOrNull()
        val bParent: Method? = runCatching { bCls.getMethod("setParent", scCls) }.getOrNull()
        val bHidden: Method? = runCatching { bCls.getMethod("setHidden", b) }.getOrNull()
        val bContainer: Method? = runCatching { bCls.getMethod("setContainerLayer") }.getOrNull()
        val bBuild: Method? = runCatching { bCls.getMethod("build") }.getOrNull()

        private val txCtor: Constructor<*>? = runCatching {
            // The declared constructor may not be public, so it is made accessible first.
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
            // A missing isValid method counts as valid, but a null handle or a failed or
            // non-Boolean call counts as invalid.
            return scValid?.let { runCatching { it.invoke(sl) as? Boolean ?: false }.getOrDefault(false) } ?: true
        }

        fun newTx(): Any? {
            // If the cached constructor is absent or fails, newTx falls back to the public
            // constructor and returns null if that also fails.
            txCtor?.let { return runCatching { it.newInstance() }.getOrNull() }
            return runCatching { txCls.getConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
        }
    }

    // ===== 6. 回调入口 =====

    class Callback : InvocationHandler {
        private fun clearDead(taskId: Int, sn: TaskSession) {
            // The tombstone is lifted only if this exact session is still the registered one and
            // is not closed, so a stale visibility event cannot revive a task that was replaced or
            // destroyed.
            if (taskSessions[taskId] === sn && !sn.closed) deadTasks.remove(taskId)
        }

        /**
         * Every exception is swallowed and null is returned, so a failing handler never throws
         * back into the caller.
         */
        override fun invoke(p: Any?, m: Method?, a: Array<out Any?>?): Any? = runCatching {
            val arg = a ?: emptyArray()
            when (m?.name) {
                "onFlexibleTaskChanged" -> onFrame(arg.getOrNull(0), arg.getOrNull(1), arg.getOrNull(2) as? Rect)
                "onFlexibleTaskDestroyed" -> onDestroyed(arg.getOrNull(0))
                "onLeashVisibilityChanged" -> {
                    val task = arg.getOrNull(0); val vis = arg.getOrNull(1) as? Boolean ?: false; val reason = arg.getOrNull(2) as? String
                    // When the leash is hidden, a reason starting with "exit" (in any case)
                    // destroys the task. Any other reason, including a missing one, only hides it.
                    if (vis) {
                        // A leash shown for a task without an active session is ignored.
                        val sn = task?.let { activeSession(it) }
                        if (sn != null) {
                            // 同一 session 恢复时才解除死亡墓碑
                            task.let { t ->
                                val taskId = Win.taskId(t)
                                // deadTasks is a plain HashMap, so the tombstone removal goes
                                // through onUi instead of running on the callback thread.
                                onUi { clearDead(taskId, sn) }
                            }
                            onFrame(null, task, null)
                        }
                    }
                    else if (reason?.startsWith("exit", ignoreCase = true) == true) destroyByTask(task)
                    else hideByTask(task)
                }
                "onLeashPositionChanged" -> { onFrame(arg.getOrNull(0), arg.getOrNull(1), arg.getOrNull(3) as? Rect) }
            }
            null
        }.getOrNull()
    }
}
