/*
 * Stores a package and bitmap, both possibly null, clears the k fields and text, and shows mode 5;
 * any failure is swallowed.
 */
package com.calrira.wiz

import android.graphics.Bitmap

class ShowBmpTask(private val pkg: String?, private val bmp: Bitmap?) : Runnable {
    override fun run() {
        try {
            Sug.pkg = pkg
            Sug.kPkg = pkg
            Sug.kChat = null
            Sug.kUin = null
            Sug.kType = null
            Sug.kNi = null
            Sug.kPi = null
            Sug.bmp = bmp
            Sug.txt = ""
            Sug.show(5)
        } catch (t: Throwable) { }
    }
}
