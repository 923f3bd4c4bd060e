package com.calrira.wiz

import android.content.Context
import android.os.PowerManager

/**
 * 贴边保活：记下贴边收起（浮标）的小窗任务，熄屏时不让它暂停、不让它进 stopping，
 * 也不让 CPU 超额查杀它的进程（HookC）。C17 的浮标、锁屏与亮屏恢复在 DockKeepC17。
 */
class Dock {
    /** TaskFragment.startPausing 之前：保活开、熄屏中、暂停的是贴边任务时，答 false 不暂停。 */
    class C7 : XMH() {
        override fun beforeHookedMethod(p: XMP) {
            try {
                if (!keepOn() || !screenOff()) return
                val task = Rt.callNoArgQ(p.thisObject, "getTask") ?: p.thisObject
                if (DockKeepC17.isDocked(task)) {
                    p.setResult(false)
                    SLog.r("Dock", "Dock: 熄屏不暂停贴边窗 tid=$sId", 2000L)
                }
            } catch (_: Throwable) {
            }
        }
    }

    companion object {
        /** 贴边的任务、它的 id 与包名 */
        @JvmField @Volatile var sTask: Any? = null
        @JvmField @Volatile var sId = 0
        @JvmField @Volatile var sPkg: String? = null
        /** 连续没对上贴边任务的次数，对上或重记时归零 */
        @JvmField @Volatile var sMiss = 0

        /** C16 起即有的钩子，C17 的在 DockKeepC17.install 里另装；再挂 CPU 查杀放行（HookC）。 */
        fun install(cl: ClassLoader) {
            if (Cfg.isC17()) DockKeepC17.install(cl) else installC16Hooks(cl)
            HookC.install(cl)
        }

        /** startPausing（C17 的 5 参版本由 DockKeepC17 挂）；C16 上再从浮标的添加与创建里记下贴边任务。 */
        fun installC16Hooks(cl: ClassLoader) {
            val c17 = Cfg.isC17()
            var n = 0
            Rt.cls(cl, "com.android.server.wm.TaskFragment")?.declaredMethods?.forEach { m ->
                if (m.name == "startPausing" && !(c17 && m.parameterCount == 5) && XBridge.hookMethod(m, C7()) != null) n++
            }
            if (!c17) {
                Rt.cls(cl, "com.android.server.wm.FloatHandleController")?.declaredMethods?.forEach { m ->
                    val cb = when (m.name) {
                        "addFloatHandle" -> DockKeepC17.H()
                        "createFloatHandleInfo" -> DockKeepC17.T()
                        else -> null
                    }
                    if (cb != null && XBridge.hookMethod(m, cb) != null) n++
                }
            }
            SLog.i("Dock: C16 钩子 n=$n")
        }

        /** 贴边保活或熄屏保持开着。 */
        fun keepOn(): Boolean = Cfg.dockKeep() || Cfg.screenKeep()

        /** 屏幕不可交互（熄屏）。 */
        fun screenOff(): Boolean {
            val pm = Ctx.get()?.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
            return !pm.isInteractive
        }

        /** 记下贴边任务。 */
        fun mark(task: Any?) {
            if (task == null) return
            sTask = task
            sId = Win.taskId(task)
            sPkg = Win.taskPkg(task)
            sMiss = 0
            SLog.i("Dock: 贴边 tid=$sId pkg=$sPkg")
        }

        /** 清掉贴边记录。 */
        fun clear(why: String) {
            if (sTask == null && sId == 0) return
            sTask = null
            sId = 0
            sPkg = null
            sMiss = 0
            SLog.i(why)
        }
    }
}
