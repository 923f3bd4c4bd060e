/*
 * Builds circular bitmaps for a batch of icon jobs, each an array of ImageView, tag, size and app
 * flag, and posts each result to its view; results are shared through MorePanel.iconCache.
 */
package com.calrira.wiz

import android.graphics.drawable.Drawable
import android.widget.ImageView

class IconJobRunnable(
 private val jobs: java.util.ArrayList<Array<Any>>
) : Runnable {
 override fun run() {
 for (i in 0 until jobs.size) {
 try {
 val j = jobs[i]
 val iv = j[0] as ImageView
 val tag = "${j[1]}"
 val size = j[2] as Int
 val isApp = j[3] as Boolean
 val cx = Cfg.sysContext()
 if (cx != null) {
 // Example: tag "x", size 48, night mode gives key "x@48@D", keeping day and night icons apart.
 val ck = "$tag@$size" + if (MorePanel.cacheNight) "@D" else "@L"
 var r = MorePanel.iconCache[ck]
 if (r == null) {
 val d: Drawable? = if (isApp) Ico.d(cx, MorePanel.pkgOf(tag)) else Tools.drawable(cx, tag)
 var uid = if (isApp) MorePanel.uidOf(tag) else 0
 // cloned apps get a badged icon; large uids are reduced to the user id
 if (uid > 0) { if (uid >= 100000) uid /= 100000 
 try { r = Sug.cloneIconCircle(MorePanel.pkgOf(tag), uid, size, false, MorePanel.cacheNight) } catch (e: Throwable) { SLog.e("MorePanel: 分身图标合成失败", e) }
 }
 // Fallback order: cloned-app badge, then Sug.circleFitIcon, then MorePanel.circleOf.
 if (r == null) r = Sug.circleFitIcon(d, size)
 if (r == null) r = MorePanel.circleOf(d, size)
 if (r != null) { MorePanel.iconCache[ck] = r; if (MorePanel.iconCache.size > 256) MorePanel.iconCache.clear() }
 }
 if (r != null) iv.post(IconPostRunnable(iv, r))
 }
 } catch (stable: Throwable) { }
 }
 }
}
