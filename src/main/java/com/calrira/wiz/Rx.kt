package com.calrira.wiz

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/** system_server 的广播接收：App 发来的 Ev 动作（包名 android）交给 Ev.dispatch。 */
object Rx {
    /** 早期系统服务还没起来时注册会失败，隔一会再试 */
    private const val RETRY_MS = 5_000L
    private const val RETRY_MAX = 24

    @Volatile private var done = false
    @Volatile private var tries = 0
    @Volatile private var b: Context? = null

    fun install() {
        if (done) return
        try {
            val c = Ctx.get() ?: throw IllegalStateException("无系统 Context")
            val f = IntentFilter()
            for (a in Ev.actions()) f.addAction(a)
            // Cfg.writePinsKey 发给 android 的固定应用变更，Ev.dispatch 也处理它
            f.addAction(BuildConfig.APPLICATION_ID + ".PINS_CHANGED")
            val r = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, i: Intent?) {
                    if (i == null) return
                    try { Ev.dispatch(i.action, i) } catch (t: Throwable) { SLog.e("Rx: 处理 ${i.action} 失败", t) }
                }
            }
            if (Build.VERSION.SDK_INT >= 33) c.registerReceiver(r, f, null, Hooks.main(), Context.RECEIVER_EXPORTED)
            else c.registerReceiver(r, f, null, Hooks.main())
            done = true
            SLog.i("Rx: 广播接收已注册 n=${f.countActions()}")
        } catch (t: Throwable) {
            if (++tries <= RETRY_MAX) Hooks.main()?.postDelayed({ install() }, RETRY_MS)
            else SLog.e("Rx: 注册失败，放弃", t)
        }
    }

    /** 本模块包名的 Context（系统 Context 建出来的），在 system_server 与 SystemUI 里都可用。 */
    fun ctxB(): Context? {
        b?.let { return it }
        val base = Ctx.get() ?: return null
        return try {
            base.createPackageContext(BuildConfig.APPLICATION_ID, Context.CONTEXT_IGNORE_SECURITY).also { b = it }
        } catch (t: Throwable) {
            null
        }
    }
}
