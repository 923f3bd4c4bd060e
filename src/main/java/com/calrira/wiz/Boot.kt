/*
 * Routes each loaded package to the hook installers for its process: the sidebar app, the
 * launcher, the notification manager, SystemUI, and the android package inside system_server.
 * dispatch logs the call, then picks a branch by package name, and falls back to the process name
 * to reach SystemUI. For system_server, installSystemServer stores the class loader in Hooks.CL,
 * replays the sidebar region config, and calls installFeatures only while the master switch is on.
 * forceReinstall and installFeaturesAsync reuse that stored loader. Volatile flags stop the
 * SystemUI suite, the notification-center suite and the feature set from installing twice, and
 * XBridge hook-count deltas decide what each Caps.report records.
 */
package com.calrira.wiz

import java.io.File

object Boot {

    private const val PKG_SIDEBAR = "com.coloros.smartsidebar"
    private const val PKG_NCM = "com.oplus.notificationmanager"
    private const val PKG_LAUNCHER = "com.android.launcher"
    private const val PKG_SYSTEM = "android"
    private const val PKG_SYSTEMUI = "com.android.systemui"

    /** 功能随宿主（system_server）装一次 */
    @JvmField @Volatile var featuresInstalled = false
    /** systemui 套件只装一次 */
    private @Volatile var systemUiDone = false
    /**
     * Set before the install runs, so a failed notification-center install is not retried in the
     * same process.
     */
    private @Volatile var notifCenterDone = false
    /** featuresInstalled 当时所属进程名（取不到进程 → ""） */
    @JvmField @Volatile var featuresInstalledIn = ""

    // ================================================================
    // 入口
    // ================================================================

    /** 读 /proc/self/cmdline 取当前进程名，读取失败返回空串 */
    @JvmStatic fun currentProcessName(): String {
        return runCatching {
            // cmdline ends in NUL bytes, so trimming is needed before the name can equal
            // "system_server". A failed read gives "", which isSystemServer accepts as
            // system_server, so an unreadable name never blocks installation.
            File("/proc/self/cmdline").readText().trim('\u0000', '\n', ' ')
        }.getOrDefault("")
    }

    /**
     * Every branch runs inside one runCatching, so an exception is logged and never reaches the
     * caller. Capabilities are judged by hook-count growth: for example, "sidebar" is reported
     * true only if getHookCount rises across Side.install.
     */
    @JvmStatic fun dispatch(lpp: LPP) {
        raw(
            "Boot.dispatch pkg=${lpp.packageName} " +
                "proc=${lpp.processName} realProc=${currentProcessName()}"
        )
        shadow(lpp)
        runCatching {
            when (lpp.packageName) {
                PKG_SIDEBAR -> {
                    val m0 = XBridge.getHookCount()
                    Side.install(lpp.classLoader)
                    Caps.report("sidebar", XBridge.getHookCount() > m0)
                }
                PKG_LAUNCHER -> installLauncher(lpp.classLoader)
                PKG_SYSTEM -> {
                    // An empty processName from the loader falls back to reading
                    // /proc/self/cmdline.
                    val p = lpp.processName.ifEmpty { currentProcessName() }
                    if (isSystemServer(p)) installSystemServer(lpp.classLoader)
                    else SLog.k("calrira: 跳过 android 钩子（当前进程=$p，非 system_server）")
                }
                PKG_NCM -> installNotifCenter(lpp.classLoader)
                PKG_SYSTEMUI -> installSystemUi(lpp.classLoader)
                else -> if ((lpp.processName.ifEmpty { currentProcessName() }).contains("com.android.systemui")) {
                    SLog.k("calrira: SystemUI 走了进程名兜底（pkg=${lpp.packageName}）")
                    installSystemUi(lpp.classLoader)
                }
            }
        }.onFailure { SLog.e("calrira: handleLoadPackage 异常", it) }
    }

    /**
     * 强制重装：清除已装标记后重新安装功能钩子。
     */
    @JvmStatic fun forceReinstall() {
        raw("forceReinstall：清除标记并重装")
        // All three markers are cleared, so installFeatures cannot return early. If Hooks.CL was
        // never set by installSystemServer, installFeatures still stops at its null check.
        featuresInstalled = false
        featuresInstalledIn = ""
        Hooks.sysDone = false
        installFeatures(Hooks.CL)
    }

    @JvmStatic fun installFeatures(cl: ClassLoader? = Hooks.CL) {
        raw("iF 进入 cl=${cl != null} HooksCL=${Hooks.CL != null} featuresInstalled=$featuresInstalled in=$featuresInstalledIn")
        if (cl == null) { raw("iF 早退：loader=null"); return }
        val proc = currentProcessName()
        // 调用端守卫：只在 system_server 进程装
        if (proc.isNotEmpty() && !isSystemServer(proc)) {
            SLog.k("calrira: installFeatures 跳过（非 system_server：$proc）"); return
        }
        // The early return is keyed on the process name as well. A flag set under a different name
        // does not block reinstalling.
        if (featuresInstalled && featuresInstalledIn == proc) { raw("iF 早退：已装过 proc=$proc"); return }
        val ok = ArrayList<String>()
        raw("installFeatures 开始 proc=$proc")
        // 每个模块单独 try/catch：一个模块失败不阻断整套功能
        fun ins(name: String, body: () -> Unit) {
            val mb = XBridge.getHookCount()
            try {
                body()
                ok += name
                val n = XBridge.getHookCount() - mb
                Caps.report(name.lowercase(), n > 0)
                SLog.k("calrira: installer ok -> $name hooks=$n")
            } catch (t: Throwable) {
                Caps.report(name.lowercase(), false)
                SLog.e("calrira: installer FAIL -> $name", t)
            }
        }
        // 功能模块 —— 逐个安装，失败互不影响
        ins("Hooks")        { Hooks.installSystem(cl) }
        ins("HandBar")      { HandBar.install(cl) }
        ins("TransFix")     { TransFix.install(cl) }
        ins("FlymeWin")     { FlymeWin.install(cl) }
        ins("Mute")         { Mute.install(cl) }
        ins("Dock")         { Dock.install(cl) }
        ins("Zoom")         { Zoom.install(cl) }
        ins("FlyH")         { FlyH.install(cl) }
        // Unlike the ins calls, this step gets no Caps report and no entry in ok.
        runCatching { CornerPilfer.start() }.onFailure { SLog.e("calrira: CornerPilfer.start 失败", it) }
        // Chooses by boot state: when sys.boot_completed is already "1", it uses the delayed init;
        // otherwise it uses the boot-time path.
        runCatching { if (FrameworkExt.sysProp("sys.boot_completed") == "1") Sug.delayInit() else Sug.boot() }.onFailure { SLog.e("calrira: Sug 启动失败", it) }
        ins("FlyB")         { FlyB.install(cl) }
        ins("FlySideLaunch"){ FlySideLaunch.install(cl) }
        ins("FlyForgetSize"){ FlyForgetSize.install(cl) }
        ins("Guard")        { Guard.install(cl) }
        ins("FlexFix")      { FlexFix.install(cl) }
        runCatching { ContactBar.install() }.onFailure { SLog.e("calrira: ContactBar 初始化失败", it) }
        // 把当前总开关值同步写到 /data/system/calrira_cfg
        runCatching { Cfg.writeStr("/data/system/calrira_cfg/calrira_egg_master", Cfg.getStr("calrira_egg_master", "1")) }
        runCatching { LegacyPurge.run() }
        // Both flags are set even if every module failed, so a later call in the same process
        // returns early.
        featuresInstalled = true
        featuresInstalledIn = proc
        val us = "installFeatures 完成 ok=${ok.size}/10 $ok"
        SLog.k("calrira: 功能钩子安装完成 proc=$proc ok=${ok.size}/10 -> $ok")
        raw(us)
    }

    @JvmStatic fun installFeaturesAsync() {
        raw("iFA 进入 featuresInstalled=$featuresInstalled")
        if (featuresInstalled) return
        // A daemon thread does not keep the process alive. The thread uses the default loader,
        // Hooks.CL, so installSystemServer must have run first, or installFeatures exits at its
        // null check.
        runCatching { Thread({ installFeatures() }, "Calrira-InstallFeatures").apply { isDaemon = true; start() } }
    }

    // ================================================================
    // 各进程入口
    // ================================================================

    private fun installLauncher(cl: ClassLoader) {
        raw("calrira: launcher 已加载 pid=${android.os.Process.myPid()}")
        // A throw from FlyGate.install counts as false. The recents entries below also need the
        // hook count to grow.
        val fOk = runCatching { FlyGate.install(cl) }.getOrDefault(false)
        Caps.reportWith(FlyGate.reportCtx(), "launcher", fOk)
        val rm0 = XBridge.getHookCount()
        val rOk = runCatching { RecentsHide.INSTANCE.install(cl) }.getOrDefault(false)
        Caps.reportWith(FlyGate.reportCtx(), "recents", rOk && XBridge.getHookCount() > rm0)
        val rc0 = XBridge.getHookCount()
        val rcOk = runCatching { RecentsBootClearLauncher.INSTANCE.install(cl) }.getOrDefault(false)
        Caps.reportWith(FlyGate.reportCtx(), "recents_clear", rcOk && XBridge.getHookCount() > rc0)
        runCatching { Rapid.INSTANCE.install(cl) }.onFailure { raw("calrira: Rapid 挂载失败 ${it.javaClass.simpleName}") }
    }

    private fun installNotifCenter(cl: ClassLoader) {
        if (notifCenterDone) return; notifCenterDone = true
        val m0 = XBridge.getHookCount()
        runCatching { NotifBoxNc.INSTANCE.install(cl) }.onFailure { SLog.e("calrira: NotifBoxNc.install 失败", it) }
        Caps.report("notifbox_nc", XBridge.getHookCount() > m0)
    }

    private fun installSystemServer(cl: ClassLoader) {
        val proc = currentProcessName(); raw("installSystemServer proc=$proc cl=${cl != null}")
        // The same process guard as in installFeatures, repeated here so a wrong process does not
        // even set Hooks.CL.
        if (proc.isNotEmpty() && !isSystemServer(proc)) {
            SLog.k("calrira: installSystemServer 被非 system_server 进程调用（$proc），已忽略"); return
        }
        // Must come before installFeatures, because forceReinstall and installFeaturesAsync read
        // their default loader from here.
        Hooks.CL = cl
        val myPid = android.os.Process.myPid().toString()
        SLog.i("calrira: system_server 已加载 b${Diag.BUILD} pid=$myPid")
        runCatching { FlyS.publishGeometry(null) }.onFailure { SLog.e("calrira: 早期发布热区几何失败", it) }
        runCatching { Cfg.applySidebarRegion() }
        // 启动后 4/12/30s 再重放几次侧边栏区域配置
        Hooks.main()?.let { mh ->
            for (d in longArrayOf(4_000L, 12_000L, 30_000L)) {
                runCatching { mh.postDelayed({ runCatching { Cfg.applySidebarRegion() } }, d) }
            }
        }
        val mv = Cfg.getStr("calrira_egg_master", "1")
        Diag.put("Master", mv)
        // 总开关守卫：关闭时跳过功能安装，只装通道
        if (!Cfg.masterOn()) {
            SLog.i("calrira: 主开关(启用功能)值=$mv, 跳过功能安装, 仅装通道")
        } else {
            installFeatures(cl)
        }
        runCatching { FlyFanH.prewarmAsync() }.onFailure { SLog.e("calrira: 扇形菜单预热启动失败", it) }
        // Reported true whenever this point is reached, whatever the feature installs did.
        Caps.report("sys", true)
        runCatching { RecentsClearBoot.schedule() }.onFailure { SLog.e("calrira: RecentsClearBoot 排程失败", it) }
        runCatching { RecentsClearBoot.install(cl) }.onFailure { SLog.e("calrira: RecentsClearBoot 挂钩失败", it) }
        runCatching { UChk.go() }.onFailure { SLog.e("calrira: UChk.go 失败", it) }
        runCatching { Rx.install() }.onFailure { SLog.e("calrira: Rx.install 失败", it) }
        summary("android"); SLog.i(Cfg.masterProbe())
    }

    private fun installSystemUi(cl: ClassLoader) {
        // Set first, so a failing install is not repeated on a later dispatch.
        if (systemUiDone) return; systemUiDone = true
        val pid = android.os.Process.myPid().toString()
        Diag.put("SystemUI", "1")
        raw("calrira: systemui 已加载 b${Diag.BUILD} pid=$pid")
        // One delta covers all three heads-up hooks, so "ui" is true if any of them added a hook.
        val mh = XBridge.getHookCount()
        runCatching { Hooks.hookHeadsUp(cl) }.onFailure { SLog.e("calrira: hookHeadsUp 失败", it) }
        runCatching { Hooks.hookHeadsUp2(cl) }.onFailure { SLog.e("calrira: hookHeadsUp2 失败", it) }
        runCatching { Hooks.hookSimpleBanner(cl) }.onFailure { SLog.e("calrira: hookSimpleBanner 失败", it) }
        Caps.report("ui", XBridge.getHookCount() > mh)
        val nm0 = XBridge.getHookCount()
        runCatching { NotifFly.install(cl) }.onFailure { SLog.e("calrira: NotifFly.install 失败", it) }
        Caps.report("notif", XBridge.getHookCount() > nm0)
        // NavPill and FlyS below are installed without a capability report.
        runCatching { NavPill.install(cl) }.onFailure { SLog.e("calrira: NavPill.install 失败", it) }
        val m1 = XBridge.getHookCount()
        runCatching { BackGate.install(cl) }.onFailure { SLog.e("calrira: BackGate.install 失败", it) }
        Caps.report("backgate", XBridge.getHookCount() > m1)
        val m2 = XBridge.getHookCount()
        runCatching { QsCollapse.install(cl) }.onFailure { SLog.e("calrira: QsCollapse.install 失败", it) }
        Caps.report("qs", XBridge.getHookCount() > m2)
        runCatching { FlyS.install(cl) }.onFailure { SLog.e("calrira: FlyS.install 失败", it) }
        val m3 = XBridge.getHookCount()
        runCatching { FlySideHook.install(cl) }.onFailure { SLog.e("calrira: FlySideHook.install 失败", it) }
        Caps.report("fly", XBridge.getHookCount() > m3)
        val m5 = XBridge.getHookCount()
        runCatching { ShadeWatch.install(cl) }.onFailure { SLog.e("calrira: ShadeWatch.install 失败", it) }
        Caps.report("shade", XBridge.getHookCount() > m5)
        val m6 = XBridge.getHookCount()
        runCatching { KeyguardSlide.install(cl) }.onFailure { SLog.e("calrira: KeyguardSlide.install 失败", it) }
        Caps.report("slide", XBridge.getHookCount() > m6)
        val m7 = XBridge.getHookCount()
        runCatching { NotifBox.install(cl) }.onFailure { SLog.e("calrira: NotifBox.install 失败", it) }
        Caps.report("notifbox", XBridge.getHookCount() > m7)
        val m8 = XBridge.getHookCount()
        runCatching { PowerMenu.INSTANCE.install(cl) }.onFailure { SLog.e("calrira: PowerMenu.install 失败", it) }
        Caps.report("power", XBridge.getHookCount() > m8)
    }

    // ================================================================
    // 工具 / 元数据
    // ================================================================

    @JvmStatic fun isSystemServer(p: String) = p.isEmpty() || p == "system" || p == "system_server"
    @JvmStatic fun logRaw(m: String) = raw(m)
    /**
     * Every throw is swallowed, so logging can never break an install path. It logs under its own
     * tag, CalriraBoot, not through SLog.
     */
    private fun raw(m: String) { runCatching { android.util.Log.i("CalriraBoot", m) } }

    /**
     * Only for diagnostics. PKG_NCM has no branch label here, so it logs as "other".
     */
    @JvmStatic fun shadow(lpp: LPP) {
        runCatching {
            val br = when (lpp.packageName) {
                PKG_SIDEBAR -> "sidebar"
                PKG_LAUNCHER -> "launcher"
                PKG_SYSTEM -> "system"
                PKG_SYSTEMUI -> "systemui"
                else -> "other"
            }
            SLog.i("影子: pkg=${lpp.packageName} 分支=$br 总开关=${Cfg.masterOn()}")
        }
    }

    /**
     * Logs "?" for the master value when it is unset, unlike the "1" default used elsewhere.
     */
    @JvmStatic fun summary(proc: String) {
        runCatching {
            val m = Cfg.getStr("calrira_egg_master", "?")
            SLog.i("启动自检 proc=$proc 钩子=${XBridge.getHookCount()} 总开关=${Cfg.masterOn()} 主开关值=$m")
        }
    }
}
