/*
 * Calls Sug.hideHint() and swallows any throwable.
 */
package com.calrira.wiz

class HideHintTask : Runnable {
    override fun run() {
        try { Sug.hideHint() } catch (t: Throwable) { }
    }
}
