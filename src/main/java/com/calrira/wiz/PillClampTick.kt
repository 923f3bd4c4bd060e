/*
 * Reapplies NavPill's transform reset and saved alpha every 16 ms until its deadline, stopping
 * early when restoreGen changes.
 */
package com.calrira.wiz

import android.os.SystemClock

class PillClampTick(
 private val gen: Long, private val until: Long
) : Runnable {
 override fun run() {
 if (gen != NavPill.restoreGen) return
 try {
 NavPill.resetTransform(false)
 for (v in NavPill.findPillViews()) v.alpha = NavPill.savedAlpha
 } catch (stable: Throwable) { }
 if (SystemClock.uptimeMillis() < until) NavPill.main.postDelayed(this, 16L)
 }
}
