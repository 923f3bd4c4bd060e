package com.calrira.wiz

/**
 * Calls FlyFanH.hide() and then FlyState.setOpen(false), ignoring any exception.
 */
class ImeCameTask : Runnable {
    override fun run() {
        try { FlyFanH.hide(); FlyState.setOpen(false) } catch (t: Throwable) { }
    }
}
