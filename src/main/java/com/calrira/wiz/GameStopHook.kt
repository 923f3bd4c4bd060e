/*
 * Before the hooked call, clears the pending game flag, saves argument 0's mTopPkg when it is a
 * String, and posts GameStateTask.
 */
package com.calrira.wiz

class GameStopHook : XMH() {
    override fun beforeHookedMethod(xmp: XMP) {
        val a = try {
            Sug.pendGame = false
            xmp.args
        } catch (t: Throwable) { return }
        if (a.size >= 1) {
            val p = Rt.get(a[0], "mTopPkg")
            if (p is String) Sug.pendPkg = p
        }
        // The posted task sees pendGame false and calls gameStop, unless a start hook sets the
        // flag first.
        Sug.main?.post(GameStateTask())
    }
}
