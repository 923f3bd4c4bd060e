package com.calrira.wiz

import android.content.Context
import android.content.pm.LauncherApps

/** 应用在某用户下是否仍可用（已装且启用）。 */
object AppVis {
    /** 查不到（无 Context、无该用户、查询出错）时按可用算。 */
    @JvmStatic
    fun avail(pkg: String, user: Int): Boolean {
        val c = Cfg.sysContext() ?: return true
        return try {
            val h = FrameworkExt.userHandleOf(user) ?: return true
            val la = c.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
            la.isPackageEnabled(pkg, h)
        } catch (_: Throwable) {
            true
        }
    }
}
