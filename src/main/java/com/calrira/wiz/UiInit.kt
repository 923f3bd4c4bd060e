package com.calrira.wiz

import android.content.Context

/** SystemUI 里扇形的起点：SystemUI 应用创建后交给 FlyS.start（拿 ctx、排角落热区同步）。 */
class UiInit {
    companion object {
        private const val APP = "com.android.systemui.SystemUIApplication"

        @Volatile private var done = false

        fun install(cl: ClassLoader?) {
            if (done) return
            done = true
            // 应用已建好（晚装）就直接开始
            val cur = try {
                Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
            } catch (_: Throwable) {
                null
            }
            if (cur != null) {
                FlyS.start(cur)
                return
            }
            val cls = Rt.cls(cl, APP)
            val m = try { cls?.getDeclaredMethod("onCreate") } catch (_: Throwable) { null }
            if (m == null) {
                SLog.i("UiInit: 未找到 $APP.onCreate（SystemUI 扇形不可用）")
                return
            }
            val ok = XBridge.hookMethod(m, XMH.after { p ->
                (p.thisObject as? Context)?.let { FlyS.start(it) }
            }) != null
            SLog.i(if (ok) "UiInit: 已挂 SystemUIApplication.onCreate" else "UiInit: 挂钩失败 SystemUIApplication.onCreate")
        }
    }
}
