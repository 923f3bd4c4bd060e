/*
 * Shows a mode 2 bubble with the given package, text and bitmap, unless Dock reports the screen is
 * off, in which case it only logs.
 */
package com.calrira.wiz

import android.graphics.Bitmap

class NotifyBubbleTask(private val pkg: String, private val txt: String, private val bmp: Bitmap) : Runnable {
    override fun run() {
        try {
            if (Dock.screenOff()) { SLog.k("Sug: 息屏 -> skip notify bubble"); return }
            Sug.pkg = pkg
            Sug.bmp = bmp
            Sug.txt = txt
            Sug.show(2)
        } catch (t: Throwable) { }
    }
}
