/*
 * Turns the bubble view's touch phases into Sug actions and consumes every event.
 */
package com.calrira.wiz

import android.view.MotionEvent
import android.view.View

class BubbleTouchListener : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f

    override fun onTouch(v: View, e: MotionEvent): Boolean {
        val a = try { e.getActionMasked() } catch (ex: Throwable) { return true }
        // Masked actions 0, 1 and 3 are DOWN, UP and CANCEL; DOWN records the raw start point for
        // the swipe test, and UP fires the bubble and then drops its view.
        if (a == 0) { downX = e.getRawX(); downY = e.getRawY(); Sug.press() }
        else if (a == 1) { Sug.press(); Sug.fire(); Sug.dropView(v) }
        else if (a == 3) { Sug.press() }
        else {
            // A mostly vertical swipe dismisses the bubble.
            val dx = e.getRawX() - downX
            val dy = Math.abs(e.getRawY() - downY)
            // Example: a move of 80 px down and 30 px sideways gives dy 80, above 60 and above 30,
            // so it dismisses; a 50 px drag never does.
            if (dy > 60 && dy > Math.abs(dx)) { Sug.press(); Sug.dismiss(); Sug.dropView(v) }
        }
        return true
    }
}
