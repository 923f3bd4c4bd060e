/*
 * Acts after a small-window open attempt: if the target is still not in front, it tries the
 * notification PendingIntent and otherwise starts the intent normally. Each skip reason is logged.
 */
package com.calrira.wiz

import android.content.Intent

class ZoomFallbackTask(private val intent: Intent, private val pkg: String) : Runnable {
    override fun run() { 
        try {
            val i = intent; val p = pkg
            if (i == null || p == null) { SLog.i("ZFb: intent/pkg 为空，跳过"); return }
            val fg = Sug.fgPkg()
            if (fg != null && fg.startsWith(p)) { SLog.i("ZFb: 目标已在前台，跳过兜底 fg=" + fg); return }
            val c = Sug.ctx
            if (c == null) { SLog.i("ZFb: ctx 为空，跳过"); return }
            // A true result means the PendingIntent path opened it, so the intent is not started a
            // second time.
            if (Sug.piSendZoom()) { SLog.i("ZFb: 已用通知 PendingIntent 打开，跳过"); return }
            val u = Sug.notifUserId()
            // User 0 uses a plain context start; any other id starts the intent as that user's
            // handle.
            if (u != 0) { com.calrira.wiz.FrameworkExt.startActivityAsUser(c, i, com.calrira.wiz.FrameworkExt.userHandleOf(u)) }
            else { c.startActivity(i) }
            SLog.i("ZFb: 小窗未起来, 已普通打开 dat=" + i.getDataString() + " fg=" + fg + " want=" + p)
        } catch (t: Throwable) { SLog.e("ZFb: 异常", t) }
    }
}
