/*
 * Applies a finished icon bitmap to its ImageView when posted via View.post.
 */
package com.calrira.wiz

import android.graphics.Bitmap
import android.widget.ImageView

class IconPostRunnable(
 private val iv: ImageView, private val fbm: Bitmap
) : Runnable {
 override fun run() { iv.setImageBitmap(fbm) }
}
