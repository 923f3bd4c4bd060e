/*
 * Runs MainActivity startup steps; only the log-center steps sit in runCatching, and a null
 * logCenter skips them.
 */
package com.calrira.wiz

internal fun couiAppStartupTasks(activity: MainActivity) {
    // 请求「修改系统设置」权限，再挂接日志中心并运行一次诊断。
    CouiShell.requestWriteSettings(activity)
    runCatching {
        com.calrira.wiz.MainActivity.logCenter?.apply {
            attach()
            runDiagnostic()
        }
    }
}
