/*
 * Queries MAIN/LAUNCHER activities and keeps the first one per package. It labels each entry and
 * sorts by label, and any exception yields an empty list.
 */
package com.calrira.wiz

import android.content.Context
import android.content.Intent

/** 桌面上能启动的应用（每个包一项，按名称排序）；查询失败时为空表。 */
fun loadLauncherApps(context: Context): List<AppEntry> = try {
    val pm = context.packageManager
    pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
        .distinctBy { it.activityInfo.packageName }
        .map { AppEntry(it.loadLabel(pm).toString(), it.activityInfo.packageName) }
        .sortedBy { it.label }
} catch (_: Throwable) {
    emptyList()
}
