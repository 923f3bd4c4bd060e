/*
 * Shows the bubble in the stored mode through Sug.show and ignores any failure.
 */
package com.calrira.wiz

class ShowTask(private val mode: Int) : Runnable {
    override fun run() {
        try { Sug.show(mode) } catch (t: Throwable) { }
    }
}
