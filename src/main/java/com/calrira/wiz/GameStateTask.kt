/*
 * Applies the latest pending game flag: stops when it is clear, otherwise starts with pendPkg or
 * the foreground package.
 */
package com.calrira.wiz

class GameStateTask : Runnable {
    override fun run() {
        try {
            if (!Sug.pendGame) { Sug.gameStop(); return }
            val p = Sug.pendPkg ?: Sug.fgPkg()
            Sug.gameStart(p)
        } catch (t: Throwable) { }
    }
}
