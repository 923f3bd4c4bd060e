/*
 * Checks the foreground package up to three times, 200 ms apart on Hooks.main(), and calls
 * Sug.launch if the target never shows up.
 */
package com.calrira.wiz

class EnsureOpenedRetryTask(private val pkg: String) : Runnable {
    /**
     * The same instance is reposted, so this count carries across runs.
     */
    var tries = 0
    override fun run() {
        try {
            val fg = Sug.fgPkg()
            if (fg != null && fg.startsWith(pkg)) {
                SLog.i("Fire: contentIntent 已拉起 " + pkg + " fg=" + fg)
                return
            }
            // Because of the pre-increment, runs one and two repost and the third run launches; a
            // null handler launches at once.
            if (++tries < 3) {
                val m = Hooks.main()
                if (m != null) { m.postDelayed(this, 200L); return }
            }
            SLog.i("Fire: contentIntent 未拉起 pkg=" + pkg + " fg=" + fg + " -> 普通 launch 兜底")
            Sug.launch(pkg)
        } catch (t: Throwable) {
            SLog.e("Fire: 校验 contentIntent 异常", t)
        }
    }
}
