/*
 * Opens an Intent in a zoom window by reflectively calling startZoomWindow on the
 * OplusZoomWindowManagerService singleton, loaded through the system Context's class loader.
 * open() marks the Intent, finds the service, builds launch options and picks a five-parameter
 * startZoomWindow. It returns false at the first missing piece. The reflective lookups and the
 * invoke are wrapped so that their failures become null or false instead of exceptions.
 */
package com.calrira.wiz

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle

/**
 * 反射调用 OplusZoomWindowManagerService.startZoomWindow（5 参）以小窗打开 Intent。*/
internal object FileZoom {
    /** open() 写入 Intent 的标记 extra */
    const val EXTRA_STARTED = "calrira.filezoom.started"

    private fun zoomService(): Any? = runCatching {
        // With no system Context, null is returned.
        val sysCtx = Cfg.sysContext() ?: return null
        val cl = sysCtx.classLoader ?: return null   // 无 ClassLoader 时不反射
        Class.forName("com.android.server.wm.OplusZoomWindowManagerService", false, cl)
            .getDeclaredField("sInstance").apply { isAccessible = true }.get(null)
    }.getOrNull()

    /** 构造小窗启动用的 ActivityOptions Bundle（extra_window_mode=100）。 */
    private fun buildOptions(opt: Bundle?): Bundle {
        // The caller's options are reused when fromBundle accepts them; otherwise a basic
        // ActivityOptions is the starting point.
        val ao = (opt?.let {
            runCatching {
                ActivityOptions::class.java.getMethod("fromBundle", Bundle::class.java).invoke(null, it)
            }.getOrNull()
        } as? ActivityOptions) ?: ActivityOptions.makeBasic()
        runCatching {
            // If getExtraBundle is absent or returns null, the androidx extras are skipped.
            val extra = ActivityOptions::class.java.getMethod("getExtraBundle").invoke(ao) as? Bundle
            extra?.apply {
                putInt("androidx.activity.LaunchScenario", 0)
                putBoolean("androidx.activity.LaunchEmbedded", false)
                putBoolean("androidx.activity.HasCaption", false)
            }
        }
        // If toBundle fails, an empty Bundle is used, so the window-mode key is still set.
        val b = runCatching { ao.toBundle() }.getOrNull() ?: Bundle()
        b.putInt("extra_window_mode", 100)
        return b
    }

    /** 返回 startZoomWindow 的结果是否 >= 0。 */
    @JvmStatic
    fun open(intent: Intent?, opt: Bundle?, sourceUid: Int, callPkg: String?, token: Any?): Boolean {
        if (intent == null) return false
        // The marker is added before any check, so it remains on the Intent even when open returns
        // false.
        runCatching { intent.putExtra(EXTRA_STARTED, 1) }
        val svc = zoomService() ?: run {
            SLog.r("FZoom", "FZoom: 拿不到 OplusZoomWindowManagerService"); return false
        }
        val options = buildOptions(opt)
        val m = svc.javaClass.declaredMethods
            .firstOrNull { it.name == "startZoomWindow" && it.parameterCount == 5 }
        if (m == null) { SLog.r("FZoom", "FZoom: 找不到 5 参 startZoomWindow"); return false }
        m.isAccessible = true
        // A result that is not an Int becomes null and counts as failure.
        val ret = runCatching { m.invoke(svc, intent, options, sourceUid, callPkg, token) as? Int }
            .onFailure { SLog.e("FZoom: startZoomWindow 异常", it) }.getOrNull()
        // The data string is cut to 60 characters in the log.
        SLog.r(
            "FZoom", "FZoom: startZoomWindow ret=$ret grant=${token != null} callPkg=$callPkg u=$sourceUid " +
                "dat=${intent.dataString?.take(60)}", 600L
        )
        // A return of 0 counts as success; a null or negative result is failure.
        return ret != null && ret >= 0
    }
}
