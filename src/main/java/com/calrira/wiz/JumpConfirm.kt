/*
 * Stores the light-open switch as "1" or "0" through Cfg.gset and logs which side now handles jump
 * confirmation. Failures are logged, not thrown to the caller.
 */
package com.calrira.wiz

/**
 * 跳转确认：轻启动开着时，system_server 里的 HookAllowStart / HookAppStartConfirm 跳过系统的跨应用跳转确认。
 * App 切换轻启动后把值同步进 Settings.Global，系统侧不必等配置广播到达。
 */
object JumpConfirm {
    @JvmStatic
    fun applyFromApp(on: Boolean) {
        try {
            Cfg.gset(Cfg.K_LIGHT_OPEN, if (on) "1" else "0")
            SLog.i("JumpConfirm: 轻启动=$on，跳转确认" + if (on) "由模块接管" else "交还系统")
        } catch (t: Throwable) {
            SLog.e("JumpConfirm: 同步失败", t)
        }
    }
}
