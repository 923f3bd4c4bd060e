/*
 * Logs where the bubble view actually landed compared with the requested position.
 */
package com.calrira.wiz

import android.widget.TextView

class LogBubbleLocationTask(
    private val bubV: TextView,
    private val wantX: Int,
    private val wantY: Int
) : Runnable {
    override fun run() {
        try {
            val scr = IntArray(2)
            bubV.getLocationOnScreen(scr)
            val win = IntArray(2)
            bubV.getLocationInWindow(win)

            // inset is the screen position minus the window position; d is the error from the
            // wanted point. Example: screen 110,220 with want 100,200 gives d=10,20.
            SLog.i("Sug: bubble actual=" + scr[0] + "," + scr[1]
                + " win=" + win[0] + "," + win[1]
                + " inset=" + (scr[0] - win[0]) + "," + (scr[1] - win[1])
                + " want=" + wantX + "," + wantY
                + " d=" + (scr[0] - wantX) + "," + (scr[1] - wantY))
        } catch (t: Throwable) {}
    }
}
