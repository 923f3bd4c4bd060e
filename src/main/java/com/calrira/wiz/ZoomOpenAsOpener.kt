/*
 * Passes the stored intent and user id to Sug.zoomOpenAsNow when open() is called.
 */
package com.calrira.wiz

import android.content.Intent

class ZoomOpenAsOpener(private val fi: Intent, private val fu: Int) : ZoomGate.Opener {
    override fun open() { Sug.zoomOpenAsNow(fi, fu) }
}
