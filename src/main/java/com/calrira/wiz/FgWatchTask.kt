/*
 * Repeats every 700 ms on Sug.main and dismisses the bubble once the bubble's own package is in
 * front under the bubble's user. It stops by clearing Sug.fgWatch when neither the bubble nor the
 * merged bubble is shown, or after it dismisses. Errors in the checks are swallowed, and the task
 * still reposts.
 */
package com.calrira.wiz

class FgWatchTask : Runnable {
    override fun run() {
        try {
            Sug.sampleFg()
            if (!Sug.shown && !Bub.mergedShown()) {
                Sug.fgWatch = null; return
            }
            val fg = Sug.fgPkg()
            val bp = Sug.pkg
            // A negative task user means unknown, so the focused user id from Hooks is used.
            val fgUser = Sug.fgTaskUser(fg).let {
                if (it >= 0) it else Hooks.focusedUserId()
            }
            if (fg != null && bp != null && fg == bp && fgUser == Sug.bubbleUser) {
                val cls = Sug.fgActivityClass()
                SLog.i("Sug: 前台 " + fg + " cls=" + cls +
                    " chatPage=" + Sug.isChatPage(cls) +
                    " sameChat=" + Sug.sameChatId(fg) +
                    " curChat=" + Sug.curChat + " bubbleChat=" + Sug.chatUser)
                SLog.i("Sug: 已进入 " + fg + "(" + cls + ") -> 收气泡")

                Sug.fgWatch = null
                Sug.dismiss()
                return
            }
            // The same package under a different user keeps the bubble open, and watching goes on.
            if (fg != null && bp != null && fg == bp) {

                SLog.i("Sug: 前台同包但用户不符 fg=" + fg + " fu=" + fgUser
                        + " bu=" + Sug.bubbleUser + " -> 气泡保留")
            }
        } catch (t: Throwable) { }
        // Only reached when no early return happened; a null Sug.main throws here and is
        // swallowed.
        try { Sug.main!!.postDelayed(this, 700) } catch (t: Throwable) { }
    }
}
