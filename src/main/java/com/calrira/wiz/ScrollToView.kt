/*
 * Smoothly scrolls a ScrollView to the target view's top, summing each ancestor's top offset up to
 * the content view.
 */
package com.calrira.wiz

import android.view.View
import android.view.ViewParent
import android.widget.ScrollView

class ScrollToView(
 private val target: View, private val content: View, private val sv: ScrollView
) : Runnable {
 override fun run() {
 try {
 var y = 0
 var v: View? = target
 while (v != null && v !== content) {
 y += v.top
 val pr = v.parent
 v = if (pr is View) pr else null
 }
 sv.smoothScrollTo(0, y)
 } catch (stable: Throwable) { }
 }
}
