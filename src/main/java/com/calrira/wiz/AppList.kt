package com.calrira.wiz

import android.content.Context
import android.content.pm.LauncherApps
import android.os.Process
import java.text.Collator
import java.util.Locale

/** 本用户及其资料（分身）用户下的全部桌面入口。 */
object AppList {
    private const val CLONE = "（分身）"

    class E(@JvmField val label: String, @JvmField val pkg: String, @JvmField val cls: String, @JvmField val user: Int) {
        /** 条目标签：pkg#cls，分身再加 #user */
        fun tag(): String = if (user > 0) "$pkg#$cls#$user" else "$pkg#$cls"
    }

    @JvmStatic
    fun all(ctx: Context): ArrayList<E> {
        val out = ArrayList<E>()
        val la = ctx.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps ?: return out
        val users = try { la.profiles } catch (_: Throwable) { null } ?: listOf(Process.myUserHandle())
        for (u in users) {
            val id = u.identifier
            val acts = try { la.getActivityList(null, u) } catch (t: Throwable) { SLog.e("AppList: 枚举用户 $id 失败", t); null } ?: continue
            for (a in acts) {
                val cn = a.componentName
                var label = a.label?.toString() ?: cn.packageName
                // 分身用户的条目在名称后标"（分身）"
                if (id > 0 && !label.contains(CLONE)) label += CLONE
                out.add(E(label, cn.packageName, cn.className, id))
            }
        }
        val col = Collator.getInstance(Locale.CHINA)
        out.sortWith { a, b -> col.compare(a.label, b.label) }
        return out
    }
}
