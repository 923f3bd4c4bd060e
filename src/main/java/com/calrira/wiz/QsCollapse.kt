/*
 * Collapses the SystemUI quick settings panel on request. install hooks the constructors of a
 * plugin class and a panel controller class so their instances land in volatile fields, and
 * registers a broadcast receiver once an application context exists. requestFromSystem sends
 * ACTION to the systemui package; Rcv receives it and posts collapseNow to the main looper.
 * collapseNow tries the plugin's collapseQSPanel, then the panel's collapse overloads, then the
 * statusbar service's collapsePanels. Every reflective call is wrapped, so a failure falls through
 * to the next step and is logged.
 */
package com.calrira.wiz

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

/**
 * 收起控制中心，尽量带动画。
 *
 * 收到 [ACTION] 面板广播后按序尝试：
 *
 *   1. 插件的 `qsPanelViewController` 存在时：ROM `collapseQSPanel`（带收回动画）；
 *   2. 合并模式（`qsPanelViewController`=null）：[panel].collapse 带动画（再退 `collapse(F,Z,Z)`）；
 *   3. 都不行 → `statusbar.collapsePanels`（无动画）。
 *
 * 取引用：[plugin] 经插件构造钩拿，[panel] 经面板构造钩拿；取不到时回退。
 */
object QsCollapse {
    private const val PLUGIN =
        "com.oplus.systemui.plugins.qs.OplusSeparateQSPluginImpl"
    private const val PANEL =
        "com.android.systemui.shade.NotificationPanelViewController"
    private const val ACTION = BuildConfig.APPLICATION_ID + ".QS_COLLAPSE"

    @Volatile private var plugin: Any? = null
    @Volatile private var panel: Any? = null
    /**
     * Stops the receiver from being registered twice; it is set only after registerReceiver
     * returns without throwing.
     */
    @Volatile private var registered = false
    private val main = Handler(Looper.getMainLooper())

    /** 合并模式：经 NotificationPanelViewController.collapse 带动画收起，成功返回 true。 */
    private fun collapseMergedAnimated(): Boolean {
        val p = panel ?: return false
        // getMethod throws when this overload is absent; runCatching turns that into false, so the
        // next overload is tried.
        if (runCatching { p.javaClass.getMethod("collapse", Boolean::class.javaPrimitiveType, Float::class.javaPrimitiveType, String::class.java).invoke(p, true, 0f, "calrira"); true }.getOrDefault(false)) {
            SLog.notice("QsCollapse: 合并模式 -> NotificationPanelViewController.collapse(带动画)")
            return true
        }
        if (runCatching { p.javaClass.getMethod("collapse", Float::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType).invoke(p, 0f, false, true); true }.getOrDefault(false)) {
            SLog.notice("QsCollapse: 合并模式 -> collapse(FZZ)(带动画)")
            return true
        }
        return false
    }

    /** 收 QS 面板。 */
    private fun collapseNow(ctx: Context?) {
        val p = plugin ?: return fallback(ctx, "插件未就绪")
        // 无控制中心组件（合并模式）走面板收起；否则调 ROM collapseQSPanel 带动画收起。
        if (runCatching { Rt.get(p, "qsPanelViewController") }.getOrNull() == null) {
            if (!collapseMergedAnimated()) fallback(ctx, "合并模式(comp=null)")
            return
        }
        val ok = runCatching {
            // Takes the first declared collapseQSPanel that has four parameters; if none exists,
            // ok is false and fallback runs.
            p.javaClass.declaredMethods.firstOrNull { it.name == "collapseQSPanel" && it.parameterCount == 4 }
                ?.let { it.isAccessible = true; it.invoke(p, true, false, false, null); true } ?: false
        }.getOrDefault(false)
        if (ok) SLog.notice("QsCollapse: 已调 ROM 带动画收起 ${state()}")
        else fallback(ctx, "collapseQSPanel 调用失败")
    }

    // === 退回：statusbar.collapsePanels（无动画）===
    private fun fallback(ctx: Context?, why: String) {
        val ok = runCatching {
            // A null context or a missing statusbar service yields ok=false, which is only logged.
            ctx?.getSystemService("statusbar")?.let {
                it.javaClass.getMethod("collapsePanels").invoke(it)
                true
            } ?: false
        }.getOrDefault(false)
        SLog.notice("QsCollapse: 退回无动画收起($why) ok=$ok")
    }

    // === 安装 ===

    /**
     * 挂构造钩子，不查开关：
     *   1. 插件类 ctor 钩：拿 plugin，收 QS 时经它的 `qsPanelViewController` 字段现拿组件。
     *   2. 面板类 ctor 钩：拿 NotificationPanelViewController（合并模式兜底收 QS）。
     * 返回挂上的构造钩子总数。
     */
    @JvmStatic
    fun install(cl: ClassLoader): Int {
        var hooked = 0
        // If this class is absent, plugin stays null and every collapseNow goes straight to
        // fallback.
        val cls = runCatching { Rt.cls(cl, PLUGIN) }.getOrNull()
        if (cls != null) {
            for (ctor in cls.declaredConstructors) {
                runCatching { ctor.isAccessible = true }
                // Only hooks that XBridge reports as installed, meaning a non-null result, are
                // counted.
                if (XBridge.hookMethod(ctor, Grab()) != null) hooked++
            }
            SLog.info("QsCollapse: 插件构造钩子 $hooked 个")
        } else {
            SLog.info("QsCollapse: 没找到 $PLUGIN（控制中心收面板将退回无动画）")
        }
        // 合并模式（面板即控制中心）：取 NotificationPanelViewController 兜底收 QS。
        try {
            val c = Rt.cls(cl, PANEL)
            if (c != null) {
                for (ctor in c.declaredConstructors) {
                    runCatching { ctor.isAccessible = true }
                    if (XBridge.hookMethod(ctor, object : XMH() {
                        override fun afterHookedMethod(param: XMP) {
                            panel = param.thisObject
                            SLog.infoRateLimited("QsCollapse", "QsCollapse: 拿到 NotificationPanelViewController", 2000L)
                        }
                    }) != null) hooked++
                }
                SLog.info("QsCollapse: 面板构造钩子已挂")
            } else {
                SLog.info("QsCollapse: 没找到 $PANEL")
            }
        } catch (e: Throwable) { SLog.error("QsCollapse: 面板钩子失败", e) }
        // 收面板广播接收器经 currentApplication 注册（应用未就绪时延迟重试）。
        registerViaApplication()
        return hooked
    }

    private fun registerViaApplication(attempt: Int = 0) {
        if (registered) return
        runCatching {
            val app = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as? Context
            if (app == null) {
                // Attempts 0 to 3 each schedule another try 1.5s later, so there are at most four
                // retries over about 6s; after that it stops quietly.
                if (attempt < 4) main.postDelayed({ registerViaApplication(attempt + 1) }, 1500)
                return
            }
            registerWith(app)
        }.onFailure { SLog.error("QsCollapse: currentApplication 失败", it) }
    }

    /** 注册"收面板"广播接收器（一次）：发 [ACTION] 即收 QS。用 [Context.RECEIVER_EXPORTED] 注册。 */
    @JvmStatic
    fun registerWith(ctx: Context?) {
        if (registered || ctx == null) return
        runCatching {
            // RECEIVER_EXPORTED lets broadcasts sent from other processes, such as the one from
            // requestFromSystem, reach this receiver.
            ctx.registerReceiver(Rcv(), IntentFilter(ACTION), Context.RECEIVER_EXPORTED)
            registered = true
            SLog.infoRateLimited("QsCollapse", "QsCollapse: 收面板广播已注册", 3000L)
        }.onFailure { SLog.error("QsCollapse: 注册广播失败", it) }
    }

    /** 向 SystemUI 发 [ACTION] 请求收起控制中心。返回是否发出。 */
    @JvmStatic
    fun requestFromSystem(): Boolean = runCatching {
        // A true result only means the broadcast was sent, not that the panel collapsed.
        val ctx = Cfg.sysContext() ?: return false
        // setPackage limits delivery to the systemui package.
        ctx.sendBroadcast(Intent(ACTION).setPackage("com.android.systemui")); true
    }.getOrDefault(false)

    /** 收 QS 广播接收器：切到主线程收起控制中心。 */
    class Rcv : BroadcastReceiver() {
        // Collapsing runs on the main looper; the receiver's context is passed on for the
        // statusbar fallback.
        override fun onReceive(c: Context, i: Intent) { main.post { collapseNow(c) } }
    }

    /**
     * Constructor hook that stores each newly built plugin instance, replacing the earlier one.
     */
    class Grab : XMH() {
        override fun afterHookedMethod(param: XMP) {
            runCatching {
                plugin = param.thisObject
                SLog.infoRateLimited("QsCollapse", "QsCollapse: 拿到 OplusSeparateQSPluginImpl", 2000L)
            }
        }
    }

    /**
     * Builds a diagnostic string for logs: it reports a null plugin, a null component, or the
     * reflectively read fraction, closing and fullyCollapsed values, and gives "?" on any other
     * failure.
     */
    @JvmStatic
    fun state(): String {
        val p = plugin ?: return "plugin=null"
        return runCatching {
            // Because runCatching is inline, this return exits state directly with "comp=null".
            val c = Rt.get(p, "qsPanelViewController") ?: return "comp=null"
            val frac = Rt.get(c, "expandedFraction")
            val closing = Rt.get(c, "isClosing")
            val full = runCatching { c.javaClass.getMethod("isFullyCollapsed").invoke(c) }.getOrNull()
            "fraction=$frac closing=$closing fullyCollapsed=$full"
        }.getOrDefault("?")
    }
}
