/*
 * Calls Sug.dismiss() and swallows any throwable, so the posting handler never sees it.
 */
package com.calrira.wiz

class DismissTask : Runnable {
    override fun run() {
        try { Sug.dismiss() } catch (t: Throwable) { }
    }
}
