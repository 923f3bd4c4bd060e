/*
 * Checks sys.boot_completed every fifteen seconds, up to forty times (ten minutes), and runs
 * Sug.init() once the value is "1".
 */
package com.calrira.wiz

class BootCheckTask : Runnable {
    companion object {
        /**
         * This lives in the companion, so every instance shares it; a later task continues the
         * count instead of starting again at zero.
         */
        @JvmField
        var tries = 0
    }
    override fun run() {
        while (tries < 40) {
            tries++
            try { Thread.sleep(15000) } catch (t: Throwable) { SLog.e("Sug: boot检查异常", t) }
            // The sleep comes before each check, so the first check happens fifteen seconds in.
            if ("1" == FrameworkExt.sysProp("sys.boot_completed")) {
                try { SLog.i("Sug: boot完成，开始初始化(线程)"); Sug.init() } catch (t: Throwable) { SLog.e("Sug: init异常(线程)", t) }
                return
            }
        }
        SLog.i("Sug: boot等待超时(10min), 放弃初始化")
    }
}
