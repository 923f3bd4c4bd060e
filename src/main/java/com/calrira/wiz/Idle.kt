/*
 * Decides whether to hold back a web-link bubble. It reports idle when the screen is
 * non-interactive or the keyguard is locked, and then logs only the URL's length.
 */
package com.calrira.wiz

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager

/** 用户不在看屏幕（熄屏或锁屏）时不弹网页链接气泡。 */
object Idle {
    @JvmStatic
    fun suppressWebTip(url: String): Boolean {
        val c = Cfg.sysContext() ?: return false
        val pm = c.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val kg = c.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        // Either signal alone counts. A missing manager only drops its own check, and a missing
        // context means the bubble is never suppressed.
        val idle = (pm != null && !pm.isInteractive) || kg?.isKeyguardLocked == true
        if (idle) SLog.r("Web", "Web: 熄屏/锁屏中，不弹链接气泡 len=" + url.length, 3000L)
        return idle
    }
}
