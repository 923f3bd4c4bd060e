package com.calrira.wiz

/**
 * Runs Sug.tick() and then always hands itself to Sug.repostTick, even when tick throws.
 */
class TickTask : Runnable {
    override fun run() {
        try { Sug.tick() } catch (t: Throwable) { }
        Sug.repostTick(this)
    }
}
