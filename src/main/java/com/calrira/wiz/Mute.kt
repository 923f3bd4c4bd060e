/*
 * Hooks a caption view's touch handler. On a press, when muteDirect is on, it stores the start
 * point in x0/y0 and calls Tap.down. Moving past SLOP_PX on either axis, lifting or cancelling
 * calls Tap.cancel. toggle flips an app's play-audio app-op between allowed and ignored.
 */
package com.calrira.wiz

import android.app.AppOpsManager
import android.content.Context
import android.view.MotionEvent

/** 长按小窗标题栏静音：按住 480ms（Tap/Lp）后切换该应用的播放音频权限（OP_PLAY_AUDIO）。 */
object Mute {
    /** AppOpsManager.OP_PLAY_AUDIO */
    private const val OP_PLAY_AUDIO = 28
    /** 按下后移动超过它就不算长按 */
    private const val SLOP_PX = 24f

    private var x0 = 0f
    private var y0 = 0f

    /** 挂小窗标题栏的触摸：按下交给 Tap 计时，移开或抬起就取消。 */
    @JvmStatic
    fun install(cl: ClassLoader) {
        val c = Rt.cls(cl, "com.android.server.wm.FlexibleCaptionView")
        // Prefers onInterceptTouchEvent and falls back to onTouchEvent. Only one-parameter methods
        // declared on the class itself match.
        val m = c?.let { k ->
            arrayOf("onInterceptTouchEvent", "onTouchEvent").firstNotNullOfOrNull { n ->
                k.declaredMethods.firstOrNull { it.name == n && it.parameterCount == 1 }
            }
        }
        if (m == null) {
            SLog.i("Mute: 未找到标题栏触摸方法，长按静音不可用")
            return
        }
        // A before-hook that never sets a result, so the caption's own touch handling still runs.
        val ok = XBridge.hookMethod(m, XMH.before { onTouch(it) }) != null
        SLog.i("Mute: 标题栏 ${m.name} 钩子=$ok")
    }

    private fun onTouch(p: XMP) {
        val e = p.argOrNull(0) as? MotionEvent ?: return
        when (e.actionMasked) {
            // With muteDirect off, DOWN stores nothing and MOVE compares against the previous
            // gesture's point; Tap.cancel is still called.
            MotionEvent.ACTION_DOWN -> if (Cfg.muteDirect()) {
                x0 = e.rawX
                y0 = e.rawY
                Tap.down(p.thisObject, e.rawX, e.rawY)
            }
            MotionEvent.ACTION_MOVE ->
                if (Math.abs(e.rawX - x0) > SLOP_PX || Math.abs(e.rawY - y0) > SLOP_PX) Tap.cancel()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> Tap.cancel()
        }
    }

    /** 切换 uid/pkg 的播放音频权限：允许 ↔ 忽略。 */
    @JvmStatic
    fun toggle(uid: Int, pkg: String) {
        val ops = Ctx.get()?.getSystemService(Context.APP_OPS_SERVICE) ?: return
        val cur = FrameworkExt.appOpsCheck(ops, OP_PLAY_AUDIO, uid, pkg)
        // Any mode other than allowed, such as ignored or default, becomes allowed; allowed
        // becomes ignored.
        val next = if (cur == AppOpsManager.MODE_ALLOWED) AppOpsManager.MODE_IGNORED else AppOpsManager.MODE_ALLOWED
        Rt.callLoose(ops, "setMode", OP_PLAY_AUDIO, uid, pkg, next)
        SLog.i("Mute: $pkg uid=$uid " + if (next == AppOpsManager.MODE_IGNORED) "静音" else "取消静音")
    }
}
