package com.calrira.wiz

import android.content.Context
import android.hardware.input.InputManager
import android.os.HandlerThread
import android.os.Looper
import android.view.Display
import android.view.InputChannel
import android.view.InputEvent
import android.view.InputEventReceiver
import android.view.InputMonitor
import android.view.MotionEvent

/**
 * 角部手势的输入来源（system_server）：手势监视器旁听整屏触摸交给 CornerInput（再到 CornerGesture）；
 * 扇形为本次手势呼出后 pilfer 指针，其他窗口收到 CANCEL。
 * 厂商手势区回放（注入）的触摸流，若原流已被认领，则在 injectInputEvent 处吞掉。
 */
object CornerPilfer {
    private const val IMS = "com.android.server.input.InputManagerService"
    private const val RETRY_MS = 5_000L
    private const val MAX_TRIES = 24

    @Volatile private var started = false
    @Volatile private var monitor: InputMonitor? = null
    private var receiver: Receiver? = null
    private var tries = 0
    /** 当前这条触摸流是否已 pilfer（DOWN 时复位） */
    private var pilfered = false

    private class Receiver(ch: InputChannel, looper: Looper) : InputEventReceiver(ch, looper) {
        override fun onInputEvent(event: InputEvent) {
            try {
                // 回放流不再喂：原流已经看过
                if (event is MotionEvent && event.edgeFlags and CornerInput.REPLAY_EDGE == 0) {
                    CornerInput.post(event)
                    pilferIfShown(event)
                }
            } catch (t: Throwable) {
                SLog.e("CornerPilfer: 事件异常", t)
            } finally {
                finishInputEvent(event, false)
            }
        }
    }

    @JvmStatic
    fun start() {
        if (started) return
        started = true
        hookReplay()
        // 输入服务要等系统起来：主线程开始循环后再注册
        val h = Hooks.main()
        if (h == null) {
            SLog.i("CornerPilfer: 没有主线程 Handler，监视器未注册")
            return
        }
        h.post { attach() }
    }

    private fun attach() {
        try {
            val c = Cfg.sysContext() ?: return retry("无 Context")
            val im = c.getSystemService(Context.INPUT_SERVICE) as? InputManager ?: return retry("无 InputManager")
            val m = im.monitorGestureInput("calrira-corner", Display.DEFAULT_DISPLAY)
            val t = HandlerThread("Calrira-CornerInput").apply { start() }
            receiver = try { Receiver(m.inputChannel, t.looper) } catch (e: Throwable) { t.quitSafely(); throw e }
            monitor = m
            SLog.i("CornerPilfer: 角部手势监视器已注册")
        } catch (t: Throwable) {
            retry(t.toString())
        }
    }

    private fun retry(why: String) {
        if (++tries >= MAX_TRIES) {
            SLog.i("CornerPilfer: 监视器注册放弃（$why）")
            return
        }
        SLog.r("r-pilfer-retry", "CornerPilfer: 监视器注册失败（$why），稍后重试", 30_000L)
        Hooks.main()?.postDelayed({ attach() }, RETRY_MS)
    }

    private fun pilferIfShown(e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> pilfered = false
            MotionEvent.ACTION_MOVE -> if (!pilfered && CornerGesture.INSTANCE.side != 0 &&
                FlyFanH.alive() && !FlyFanH.staying()
            ) {
                pilfered = true
                monitor?.pilferPointers()
                SLog.i("CornerPilfer: 扇形已呼出 → pilfer 本次触摸")
            }
        }
    }

    private fun hookReplay() {
        val cls = Rt.cls(Hooks.CL, IMS)
        if (cls == null) {
            SLog.i("CornerPilfer: 未找到 $IMS（回放拦截不可用）")
            return
        }
        var n = 0
        for (m in cls.declaredMethods) {
            if (!m.name.startsWith("injectInputEvent") || m.parameterTypes.firstOrNull() != InputEvent::class.java) continue
            if (XBridge.hookMethod(m, XMH.before { p ->
                    val ev = p.args.getOrNull(0) as? MotionEvent ?: return@before
                    // 报告注入成功，事件不再下发
                    if (CornerInput.suppressReplay(ev)) p.setResult(true)
                }) != null) n++
        }
        SLog.i("CornerPilfer: 已挂 injectInputEvent $n 个")
    }
}
