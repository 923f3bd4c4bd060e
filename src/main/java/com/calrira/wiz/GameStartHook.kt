/*
 * Before the hooked call, marks a game as pending, saves argument 0's mTopPkg when it is a String,
 * and posts GameStateTask.
 */
package com.calrira.wiz

class GameStartHook : XMH() {
    override fun beforeHookedMethod(xmp: XMP) {
        val a = try {
            Sug.pendGame = true
            xmp.args
        } catch (t: Throwable) { return }
        if (!(a.size == 0)) {
            val p = Rt.get(a[0], "mTopPkg")
            if (p is String) Sug.pendPkg = p
        }
        // The task reads pendGame when it runs, so a stop hook that fires before then takes
        // effect.
        Sug.main?.post(GameStateTask())
    }
}
