/*
 * Sets up an icon-only bubble: it stores the package and bitmap, clears the k fields and text, and
 * shows mode 6.
 */
package com.calrira.wiz

import android.graphics.Bitmap

class ShowIconTask(private val pkg: String, private val bmp: Bitmap) : Runnable {
    override fun run() {
        try {
            Sug.pkg = pkg
            Sug.kPkg = pkg
            // These are cleared before show so values left from an earlier bubble are not shown
            // with this one.
            Sug.kChat = null
            Sug.kUin = null
            Sug.kType = null
            Sug.kNi = null
            Sug.kPi = null
            Sug.bmp = bmp
            Sug.txt = ""
            Sug.show(6)
        } catch (t: Throwable) { }
    }
}
