/*
 * Sleeps fifteen seconds and then runs Sug.init(); an interrupted sleep still goes on to init.
 */
package com.calrira.wiz

class BootDelayTask : Runnable {
    override fun run() {
        try {
            Thread.sleep(15000)
        } catch (e: Throwable) {
        }
        Sug.init()
    }
}
