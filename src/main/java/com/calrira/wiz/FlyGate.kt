package com.calrira.wiz

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.InputEvent
import android.view.MotionEvent
import java.lang.reflect.Method

/**
 * 桌面进程里的扇形菜单闸门：导航手势的输入监视器（TouchInteractionService）收到从底角开始的手势时，
 * 先把事件扣下，等 system_server 那边决定开不开扇形菜单：开了（FlyState.open）就整段吞掉；
 * 没开（超时或手势已结束）就把扣下的事件原样补发给桌面，上滑回桌面/多任务照常。
 */
class FlyGate {
    companion object {
        private const val TIS = "com.android.quickstep.TouchInteractionService"
        /** 最多扣这么久，扇形菜单还没开就放行 */
        private const val HOLD_MS = 150L

        private const val IDLE = 0
        private const val HOLD = 1
        private const val SWALLOW = 2
        private const val PASS = 3

        @Volatile private var ctx: Context? = null
        private val main = Handler(Looper.getMainLooper())
        private var state = IDLE
        private var downAt = 0L
        private var sink: MonitorSink? = null
        private val stack = ArrayList<MotionEvent>()

        /** 补发扣下的事件时置位，钩子放它们直接过去。 */
        @JvmField var forwarding = false

        /** 挂上 TouchInteractionService.onInputEvent(InputEvent) 才算成功。 */
        @JvmStatic
        fun install(cl: ClassLoader): Boolean {
            ctx = currentApp()
            val cls = Rt.cls(cl, TIS) ?: return false.also { SLog.i("FlyGate: 未找到 TouchInteractionService") }
            val m = cls.declaredMethods.firstOrNull {
                it.name == "onInputEvent" && it.parameterCount == 1 && it.parameterTypes[0] == InputEvent::class.java
            } ?: return false.also { SLog.i("FlyGate: TouchInteractionService 没有 onInputEvent(InputEvent)") }
            // Declared methods may be non-public.
            m.isAccessible = true
            val ok = XBridge.hookMethod(m, XMH.before { onEvent(it, m) }) != null
            SLog.i("FlyGate: TouchInteractionService.onInputEvent 挂钩=$ok")
            return ok
        }

        /** 桌面进程的 Context，用来上报能力。 */
        @JvmStatic
        fun reportCtx(): Context? = ctx ?: currentApp()

        private fun currentApp(): Context? = runCatching {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
        }.getOrNull()

        private fun inCorner(e: MotionEvent): Boolean {
            val c = ctx ?: return false
            val dm = c.resources.displayMetrics
            return FlyGeom.side(e.rawX, e.rawY, dm.widthPixels.toFloat(), dm.heightPixels.toFloat(),
                FlyS.radiusNow().toFloat(), FlyS.lrNow()) != FlyGeom.SIDE_NONE
        }

        private fun onEvent(p: XMP, m: Method) {
            if (forwarding) return
            val e = p.args.getOrNull(0) as? MotionEvent ?: return
            val a = e.actionMasked
            if (a == MotionEvent.ACTION_DOWN) {
                dropStack()
                state = if (runCatching { inCorner(e) }.getOrDefault(false)) HOLD else IDLE
                if (state == HOLD) {
                    downAt = SystemClock.uptimeMillis()
                    sink = MonitorSink(p.thisObject, m)
                    main.postDelayed({ decide(false) }, HOLD_MS)
                }
            }
            val end = a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL
            when (state) {
                HOLD -> {
                    stack.add(MotionEvent.obtain(e))
                    p.setResult(null)
                    decide(end)
                }
                SWALLOW -> p.setResult(null)
            }
            if (end && state != HOLD) state = IDLE
        }

        /**
         * 扇形菜单开了就吞掉整段；没开且（手势已结束或扣满 HOLD_MS）就把扣下的事件交还桌面。
         */
        private fun decide(end: Boolean) {
            if (state != HOLD) return
            if (FlyState.open()) {
                state = SWALLOW
                dropStack()
                SLog.r("FlyGate", "FlyGate: 扇形菜单已开 → 吞掉手势", 500L)
            } else if (end || SystemClock.uptimeMillis() - downAt >= HOLD_MS) {
                state = if (end) IDLE else PASS
                val s = sink ?: return dropStack()
                val list = ArrayList(stack)
                stack.clear()
                // Runs now on the input thread, so the held events reach the launcher before any
                // later live event.
                DeferredRunnable(s, list, 1).run()
            }
        }

        private fun dropStack() {
            for (ev in stack) ev.recycle()
            stack.clear()
        }
    }

    /** 被扣下事件的原接收者：补发时直接调原来的 onInputEvent。 */
    class MonitorSink(@JvmField val target: Any?, @JvmField val method: Method) {
        companion object {
            @JvmStatic
            fun forwardStack(sink: MonitorSink, stack: List<*>) {
                for (ev in stack) {
                    if (ev !is MotionEvent) continue
                    forwarding = true
                    try {
                        sink.method.invoke(sink.target, ev)
                    } catch (t: Throwable) {
                        SLog.r("FlyGate", "FlyGate: 补发失败 ${t.javaClass.simpleName}", 2000L)
                    } finally {
                        forwarding = false
                        ev.recycle()
                    }
                }
            }
        }
    }
}
