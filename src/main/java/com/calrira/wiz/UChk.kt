package com.calrira.wiz

import android.content.Context
import java.io.File

/** 按包名查 uid 的几种办法（包管理器、ApplicationInfo、packages.list、/proc），以及开机后的自检。 */
class UChk {
    companion object {
        private const val LIST = "/data/system/packages.list"
        /** 开机后等这么久再自检，包管理器已就绪 */
        private const val GO_DELAY_MS = 60_000L

        /** 开机自检：用四种办法查本模块的 uid，结果写进诊断。 */
        fun go() {
            Thread({
                try { Thread.sleep(GO_DELAY_MS) } catch (_: Throwable) {}
                try {
                    val pkg = BuildConfig.APPLICATION_ID
                    val c = Cfg.sysContext()
                    val s = "pm=${c?.let { pmUid(it, pkg) }} ai=${c?.let { aiUid(it, pkg) }} list=${uidFromList(pkg)} proc=${procUid(pkg)}"
                    Diag.put("UChk", s)
                    SLog.i("UChk: $pkg $s")
                } catch (t: Throwable) {
                    SLog.e("UChk: 自检失败", t)
                }
            }, "Calrira-UChk").apply { isDaemon = true }.start()
        }

        /** 正在运行的 pkg 进程（或其 pkg:xxx 子进程）的 uid；没有返回 -1。 */
        fun procUid(pkg: String): Int {
            val dirs = File("/proc").listFiles() ?: return -1
            for (d in dirs) {
                if (d.name.isEmpty() || !d.name.all { it.isDigit() }) continue
                try {
                    val name = File(d, "cmdline").readText().substringBefore('\u0000')
                    if (name != pkg && !name.startsWith("$pkg:")) continue
                    val u = statusUid(File(d, "status").readText())
                    if (u >= 0) return u
                } catch (_: Throwable) {
                }
            }
            return -1
        }

        /** /proc/<pid>/status 里 "Uid:" 行的第一个值（实际 uid）；没有返回 -1。 */
        internal fun statusUid(status: String): Int {
            val line = status.lineSequence().firstOrNull { it.startsWith("Uid:") } ?: return -1
            return line.substring(4).trim().split(Regex("\\s+")).firstOrNull()?.toIntOrNull() ?: -1
        }

        /** packages.list 里 pkg 的 uid；没有返回 -1。 */
        fun uidFromList(pkg: String): Int = try {
            File(LIST).useLines { lines -> lines.firstNotNullOfOrNull { listUid(it, pkg) } } ?: -1
        } catch (_: Throwable) {
            -1
        }

        /** packages.list 的一行（"包名 uid 调试 数据目录 ..."）属于 pkg 时给出 uid。 */
        internal fun listUid(line: String, pkg: String): Int? {
            val f = line.trim().split(' ')
            return if (f.size >= 2 && f[0] == pkg) f[1].toIntOrNull() else null
        }

        fun pmUid(c: Context, pkg: String): Int = try { c.packageManager.getPackageUid(pkg, 0) } catch (_: Throwable) { -1 }

        fun aiUid(c: Context, pkg: String): Int = try { c.packageManager.getApplicationInfo(pkg, 0).uid } catch (_: Throwable) { -1 }
    }
}
