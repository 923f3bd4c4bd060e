/*
 * Dismisses the panel when a touch drags far enough, using a shared array holding the down point.
 */
package com.calrira.wiz

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class TouchSwipeListener(private val tDown: FloatArray) : View.OnTouchListener {
 override fun onTouch(view: View, ev: MotionEvent): Boolean {
 if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
 tDown[0] = ev.x; tDown[1] = ev.y
 return false
 }
 if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
 val dx = abs(ev.x - tDown[0]); val dy = abs(ev.y - tDown[1])
 // a long enough drag in either direction dismisses the panel
 if (dy > Ui.dp(view.context, 80) || dx > Ui.dp(view.context, 130)) {
 MorePanel.hide(); return true
 }
 }
 return false
 }
}
