/*
 * Hooks Activity.onCreate(Bundle) and Activity.onNewIntent(Intent) once per app process with one
 * shared HookW callback through XBridge, and skips the excluded packages.
 */
package com.calrira.wiz

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * 网页链接：每个应用进程里挂一次 Activity 的 onCreate / onNewIntent（HookW），从打开页面的
 * Intent 里找网址交给 Act，再由 system_server 的 Sug 决定是否弹链接气泡。
 */
class Web {
    companion object {
        @Volatile private var hooked = false

        @JvmStatic
        fun tryHook(pkg: String?, cl: ClassLoader?) {
            // system_server、SystemUI 与本应用不挂；一个进程只挂一次
            if (pkg == null || pkg == "android" || pkg == "com.android.systemui" || pkg == BuildConfig.APPLICATION_ID) return
            if (hooked) return
            // The flag is set before any hook is tried, so a process whose hooks failed is not
            // tried again.
            hooked = true
            val h = HookW()
            val create = Activity::class.java.getDeclaredMethod("onCreate", Bundle::class.java)
            val newIntent = Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
            // n is 0, 1 or 2, because hookMethod returns null for each hook it could not install.
            val n = listOf(create, newIntent).count { XBridge.hookMethod(it, h) != null }
            SLog.v("Web: $pkg 已挂 n=$n")
        }
    }
}
