/*
 * Routes incoming broadcast Intents by action to handlers such as Hooks, Cfg, Pins, FlyH and
 * CloneK, and bumps public counters that stat() formats. ACTION_MODE has no branch of its own, so
 * it and any unknown action reach the else branch and Cfg.apply. dispatch also matches a
 * PINS_CHANGED action, which actions() does not list. it() builds an Intent addressed to package
 * "android", and send() broadcasts it through Cfg.ctx.
 */
package com.calrira.wiz

import android.content.Intent

/** 广播 Intent */
internal object Ev {
    private const val PKG = "android"
    const val ACTION_CFG = BuildConfig.APPLICATION_ID + ".CFG"
    const val ACTION_URL = BuildConfig.APPLICATION_ID + ".URL"
    const val ACTION_DIAG_REQ = BuildConfig.APPLICATION_ID + ".DIAG_REQ"
    const val ACTION_CLOSE = BuildConfig.APPLICATION_ID + ".CLOSE"
    const val ACTION_CLONE = BuildConfig.APPLICATION_ID + ".CLONE"
    const val ACTION_TOOL = BuildConfig.APPLICATION_ID + ".TOOL"
    const val ACTION_PIN = BuildConfig.APPLICATION_ID + ".PIN"
    const val ACTION_MODE = BuildConfig.APPLICATION_ID + ".MODE"
    const val ACTION_SHOWMORE = BuildConfig.APPLICATION_ID + ".SHOWMORE"
    const val ACTION_SOFT_REBOOT = BuildConfig.APPLICATION_ID + ".SOFT_REBOOT"
    const val ACTION_ZOOM = BuildConfig.APPLICATION_ID + ".ZOOM"
    /** 转迷你窗 */
    const val ACTION_MINI = BuildConfig.APPLICATION_ID + ".MINI"

    /**
     * Returns a new array of the twelve declared actions on every call.
     */
    @JvmStatic
    fun actions(): Array<String> = arrayOf(
        ACTION_CFG, ACTION_URL, ACTION_DIAG_REQ, ACTION_CLOSE, ACTION_CLONE, ACTION_TOOL,
        ACTION_PIN, ACTION_MODE, ACTION_SHOWMORE, ACTION_SOFT_REBOOT, ACTION_ZOOM, ACTION_MINI
    )

    @JvmStatic
    fun dispatch(action: String?, i: Intent) {
        if (action == null) return
        SLog.v("Ev: $action")
        when (action) {
            ACTION_MINI -> runCatching {
                SLog.i("Ev: MINI -> 转迷你窗")
                Hooks.miniRetry(0)
            }.onFailure { SLog.e("Ev: MINI 失败", it) }

            ACTION_ZOOM -> runCatching {
                val pk = i.getStringExtra("pkgs")
                var gap = i.getIntExtra("gap", 250)
                // A negative gap clamps to 0, which posts every package with no delay.
                if (gap < 0) gap = 0
                if (pk != null) {
                    // Entries are trimmed and empty ones are skipped, but they still use their
                    // index. With "a, b,,c" and a gap of 250, c is posted at 3 * 250 = 750 ms.
                    val items = pk.split(",").toTypedArray()
                    val sys = Cfg.sysContext()
                    val h = Hooks.main()
                    // If either the system Context or the Hooks.main() handler is missing, nothing
                    // is scheduled and nothing is logged.
                    if (sys != null && h != null) {
                        for (j in items.indices) {
                            val p = items[j].trim()
                            // 按间隔逐个用启动 Intent 开小窗
                            if (p.isNotEmpty()) h.postDelayed(
                                Runnable {
                                    try {
                                        val pm = sys.packageManager
                                        // A package with no launcher Intent is logged and skipped,
                                        // and the other packages still run.
                                        val li = pm.getLaunchIntentForPackage(p)
                                        if (li == null) {
                                            SLog.i("Ev: ZOOM 无启动 Intent $p")
                                            return@Runnable
                                        }
                                        SLog.i("Ev: ZOOM 开小窗 $p")
                                        FlyH.go(li, p)
                                    } catch (t: Throwable) {
                                        SLog.e("Ev: ZOOM 失败 $p", t)
                                    }
                                }, j.toLong() * gap
                            )
                        }
                    }
                }
            }.onFailure { SLog.e("Ev: ZOOM 处理失败", it) }

            ACTION_SHOWMORE -> runCatching {
                if (android.os.Process.myUid() == 1000) {  // 仅在 system 进程（uid 1000）弹出
                    MorePanel.show()
                    SLog.i("Ev: SHOWMORE -> 面板已弹出")
                }
            }.onFailure { SLog.e("Ev: SHOWMORE 失败", it) }

            ACTION_CFG -> {
                runCatching {
                    // Non-empty pin strings are saved first. Errors are swallowed so the counter
                    // and Cfg.apply still run.
                    val keys = arrayOf("calrira_fly_pins", "calrira_idx_pins")
                    for (k in keys) {
                        val cfgStr = i.getStringExtra(k)
                        if (cfgStr != null && cfgStr.isNotEmpty()) Cfg.saveStrQuiet(k, cfgStr)
                    }
                }
                cCfg++
                Cfg.apply(i)
            }

            // Refreshes the index bar and the more panel, and rebuilds the pins page if it was
            // built. Each step is guarded on its own, so one failure does not stop the rest.
            BuildConfig.APPLICATION_ID + ".PINS_CHANGED" -> {
                runCatching { IdxBar.invalidate() }
                runCatching { MorePanel.refreshDelayed() }
                // 重建小窗版更多应用页
                runCatching {
                    if (MainActivity.pinsBuilt) {
                        Pins.build()
                        SLog.i("Ev: 固定应用变了 -> 已重建小窗版更多应用页")
                    }
                }
                SLog.i("Ev: PINS_CHANGED 三处刷新")
            }

            ACTION_PIN -> {
                val tag = i.getStringExtra("tag")
                val op = i.getStringExtra("op")
                if (tag != null) {
                    val pkey = i.getStringExtra("pinsKey")
                    val k =
                        if (pkey == null || pkey.isEmpty()) "calrira_fly_pins" else pkey
                    val cur = Cfg.pinsOf(k)
                    // Only op "del" removes the tag; any other op, including null, adds it.
                    val nw = if ("del" == op) Pins.del(cur, tag) else Pins.withAdd(cur, tag)
                    // The write and rebuild happen only when Pins returned a value different from
                    // the stored one.
                    if (nw != cur) {
                        Cfg.writePinsKey(k, nw)
                        // 已建过则重建
                        runCatching {
                            if (MainActivity.pinsBuilt) {
                                Pins.build()
                            }
                        }
                    }
                    // This line logs even when the pin list did not change.
                    SLog.i("Ev: PIN $op $tag")
                }
            }

            ACTION_CLONE -> {
                cClone++; CloneK.handle(i)
            }

            ACTION_TOOL -> {
                cTool++; Tools.fireFrom(i)
            }

            ACTION_CLOSE -> {
                cClose++
                SLog.i("FlyClose: 收到 CLOSE 广播"); Hooks.doClose()
            }

            ACTION_URL -> {
                cUrl++;
                i.getStringExtra("url")?.let { Sug.onWebUrl(it) }
            }

            ACTION_DIAG_REQ -> {
                cDiag++;
                Diag.onReq(i)
            }

            ACTION_SOFT_REBOOT -> SoftReboot.runFromSystem()

            else -> {
                cCfg++;
                Cfg.apply(i)
            }
        }
    }

    /**
     * Plain non-volatile counters incremented only in dispatch. MINI, ZOOM, SHOWMORE, PIN,
     * PINS_CHANGED and SOFT_REBOOT are never counted.
     */
    @JvmField var cCfg = 0
    @JvmField var cUrl = 0
    @JvmField var cClone = 0
    @JvmField var cTool = 0
    @JvmField var cClose = 0
    @JvmField var cDiag = 0

    @JvmStatic
    fun stat(): String =
        "Ev: CFG=$cCfg URL=$cUrl CLONE=$cClone TOOL=$cTool CLOSE=$cClose DIAG=$cDiag"

    @JvmStatic
    fun it(a: String): Intent =
        Intent(a).setPackage(PKG)

    @JvmStatic
    fun send(i: Intent) {
        // Silently does nothing while Cfg.ctx is null.
        Cfg.ctx?.sendBroadcast(i)
    }
}
