/*
 * Checks whether the target package reached the foreground. If it did not, it opens the package
 * full screen, and falls back to Sug.launch when launchFull returns false.
 */
package com.calrira.wiz

class EnsureMmsOpenedTask(private val pkg: String) : Runnable {
    override fun run() {
        try {
            val fg = Sug.fgPkg()
            // A prefix match, so a foreground name that starts with pkg counts as opened.
            if (fg != null && fg.startsWith(pkg)) {
                SLog.i("Fire: 短信小窗已拉起 " + pkg + " fg=" + fg)
                return
            }
            SLog.i("Fire: 短信小窗未拉起，全屏兜底 pkg=" + pkg + " fg=" + fg)
            if (!Sug.launchFull(pkg)) Sug.launch(pkg)
        } catch (t: Throwable) {
            SLog.e("Fire: 短信兜底异常", t)
        }
    }
}
