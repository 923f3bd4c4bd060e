package com.calrira.wiz

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 模块日志：写 /data/system/calrira.log（LogCenter 读它的尾部），同时交给 logcat 与当前 Listener。
 * 静默模式（calrira_log_quiet）只留关键行与错误；v 只在调试（calrira_dbg）时写。
 */
object SLog {
    private const val TAG = "Calrira"
    private const val LOG_PATH = "/data/system/calrira.log"
    private const val FLUSH_MS = 500L

    /** 每行交给它一次，LogCenter 借此实时显示。 */
    fun interface Listener {
        fun onLog(tag: String, level: String, line: String)
    }

    @JvmStatic @Volatile var listener: Listener? = null

    private val buf = StringBuilder()
    private val lastAt = ConcurrentHashMap<String, Long>()
    private val io = Executors.newSingleThreadScheduledExecutor { Thread(it, "Calrira-SLog").apply { isDaemon = true } }
    private val fmt = ThreadLocal.withInitial { SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US) }

    @JvmStatic fun dbgOn(): Boolean = Cfg.getInt(Cfg.K_DBG, 0) == 1

    private fun quiet(): Boolean = Cfg.getInt(Cfg.K_LOG_QUIET, 0) == 1

    @JvmStatic fun v(msg: String) { if (dbgOn()) write("V", msg, null) }
    @JvmStatic fun i(msg: String) { if (!quiet()) write("I", msg, null) }
    @JvmStatic fun info(msg: String) = i(msg)
    @JvmStatic fun k(msg: String) = write("K", msg, null)
    @JvmStatic fun notice(msg: String) = k(msg)
    @JvmStatic fun e(msg: String) = write("E", msg, null)
    @JvmStatic fun e(msg: String, t: Throwable?) = write("E", msg, t)
    @JvmStatic fun error(msg: String, t: Throwable?) = e(msg, t)
    @JvmStatic fun x(msg: String, t: Throwable?) = e(msg, t)

    /** 同一 tag 在 everyMs 内只写一行。 */
    @JvmStatic
    fun r(tag: String, msg: String, everyMs: Long = 3000L) {
        val now = System.currentTimeMillis()
        val last = lastAt[tag]
        if (last != null && now - last < everyMs) return
        lastAt[tag] = now
        i(msg)
    }

    @JvmStatic fun infoRateLimited(tag: String, msg: String, everyMs: Long) = r(tag, msg, everyMs)

    /** 立即把缓冲的行写进日志文件。 */
    @JvmStatic
    fun flushNow() {
        val s = synchronized(buf) { buf.toString().also { buf.setLength(0) } }
        if (s.isEmpty()) return
        try { FileWriter(File(LOG_PATH), true).use { it.write(s) } } catch (_: Throwable) {}
    }

    private fun write(level: String, msg: String, t: Throwable?) {
        val text = if (t == null) msg else msg + " " + Log.getStackTraceString(t).trim()
        val line = fmt.get()!!.format(Date()) + " " + level + " " + text
        try { if (level == "E") Log.e(TAG, text) else Log.i(TAG, text) } catch (_: Throwable) {}
        val first = synchronized(buf) { buf.isEmpty().also { buf.append(line).append('\n') } }
        if (first) io.schedule({ flushNow() }, FLUSH_MS, TimeUnit.MILLISECONDS)
        try { listener?.onLog(TAG, level, line) } catch (_: Throwable) {}
    }
}
