/*
 * Calls Sug.install for the stored package and ignores any exception.
 */
package com.calrira.wiz

class InstallTask(private val pkg: String) : Runnable {
    override fun run() {
        try { Sug.install(pkg) } catch (t: Throwable) { }
    }
}
