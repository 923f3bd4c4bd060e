/*
 * Caches two Contexts found by reflection on android.app.ActivityThread: the system Context, and a
 * SystemUI Context taken from getSystemUiContext or else built from the system Context with
 * createPackageContext. Both caches are volatile and set only on success, so a failed lookup is
 * tried again on the next call. clear() empties both caches, and dp() scales by the system
 * Context's display density.
 */
package com.calrira.wiz

import android.content.Context

/** 反射 android.app.ActivityThread 拿系统 Context */
internal object Ctx {
    @Volatile
    private var sCtx: Context? = null
    @Volatile
    private var uiCtx: Context? = null

    @JvmStatic
    fun get(): Context? {
        // Once a system Context is cached, it is returned without any reflection.
        sCtx?.let { return it }
        try {
            val at = Class.forName("android.app.ActivityThread")
            // If currentActivityThread gives null, the cache is returned, and it is still null at
            // this point.
            val t = at.getDeclaredMethod("currentActivityThread")
                .apply { isAccessible = true }.invoke(null) ?: return sCtx
            val sys = t.javaClass.getMethod("getSystemContext").invoke(t)
            if (sys is Context) sCtx = sys
        } catch (e: Throwable) {}
        return sCtx
    }

    @JvmStatic
    fun clear() {
        sCtx = null
        uiCtx = null
    }

    /**
     * 拿 SystemUI 的 Context：先试 getSystemUiContext（排除 android 包），再退到 createPackageContext。
     * 参数为 false 且当前就在 SystemUI 进程时返回 null。
     */
    @JvmStatic
    fun sysUi(allowAndroidFallback: Boolean = true): Context? {
        uiCtx?.let { return it }
        try {
            val at = Class.forName("android.app.ActivityThread")
            val t = at.getDeclaredMethod("currentActivityThread")
                .apply { isAccessible = true }.invoke(null)
            if (t != null) {
                val ui = t.javaClass.getMethod("getSystemUiContext").invoke(t)
                // A SystemUI Context whose package is "android" is rejected, so control falls
                // through to the createPackageContext path.
                if (ui is Context && ui.packageName != "android") uiCtx = ui
            }
        } catch (e: Throwable) {}
        uiCtx?.let { return it }
        // When the caller disallows the fallback and this is already the SystemUI process, null is
        // returned instead of building a package Context.
        if (!allowAndroidFallback && isSystemUiProcess()) return null
        try {
            val c = get()
            if (c != null) {
                val pc = c.createPackageContext("com.android.systemui", 0)
                if (pc != null) uiCtx = pc
            }
        } catch (e: Throwable) {}
        return uiCtx
    }

	private fun isSystemUiProcess(): Boolean {
		return runCatching{
		val at = Class.forName("android.app.ActivityThread")
		// currentProcessName is tried first, then currentPackageName if the first is missing or
		// not a String. Any failure counts as not SystemUI.
		val processName = runCatching{ at.getMethod("currentProcessName").invoke(null) as? String }.getOrNull()
		      ?: runCatching{ at.getMethod("currentPackageName").invoke(null) as? String }.getOrNull()
		processName == "com.android.systemui"
		}.getOrDefault(false)
		}

    @JvmStatic
    fun dp(v: Int): Int = runCatching {
        // Without a Context the value comes back unscaled. Adding 0.5f rounds to nearest, so 10 at
        // density 2.75 gives 27.5 + 0.5 = 28.
        val c = get() ?: return v
        (v * c.resources.displayMetrics.density + 0.5f).toInt()
    }.getOrDefault(v)
}
