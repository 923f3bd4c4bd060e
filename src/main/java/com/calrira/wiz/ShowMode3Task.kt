/*
 * Shows the bubble in mode 3 and swallows any throwable.
 */
package com.calrira.wiz

class ShowMode3Task : Runnable {
    override fun run() {
        try { Sug.show(3) } catch (t: Throwable) { }
    }
}
