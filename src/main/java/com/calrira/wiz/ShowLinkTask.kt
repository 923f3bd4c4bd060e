/*
 * Loads the package, link and bitmap into Sug, clears the k fields and text, and then shows the
 * link bubble.
 */
package com.calrira.wiz

import android.graphics.Bitmap

class ShowLinkTask(private val pkg: String?, private val link: String?, private val bmp: Bitmap?) : Runnable {
    override fun run() {
        val mode = try {
            Sug.pkg = pkg
            Sug.kPkg = pkg
            Sug.kChat = null
            Sug.kUin = null
            Sug.kType = null
            Sug.kNi = null
            Sug.kPi = null
            Sug.link = link
            Sug.bmp = bmp
            Sug.txt = ""
            val word = Sug.wordBubble
            // wordBubble is used once: it is read and then reset, so only this show uses mode 7,
            // and later link bubbles use mode 4.
            Sug.wordBubble = false
            if (word) 7 else 4
        } catch (t: Throwable) { return }
        // This call is outside the try, so an exception from Sug.show reaches the caller.
        Sug.show(mode)
    }
}
