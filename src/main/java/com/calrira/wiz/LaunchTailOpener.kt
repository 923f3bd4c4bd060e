/*
 * Holds an intent, package and user id, and passes them to Sug.openZoomNow when open() is called.
 */
package com.calrira.wiz

import android.content.Intent

class LaunchTailOpener(
    private val fIntent: Intent,
    private val fPkg: String,
    private val fUser: Int
) : ZoomGate.Opener {
    override fun open() { Sug.openZoomNow(fIntent, fPkg, fUser) }
}
