package com.calrira.wiz

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** 聚合支付面板：在扇形所在的底角弹出已启用的付款码/扫一扫入口，点一项即执行并收起。 */
object PayPanel {
    @Volatile private var rootView: View? = null
    private var wm: WindowManager? = null

    @JvmStatic
    fun isShown(): Boolean = rootView != null

    @JvmStatic
    fun show() {
        try {
            if (rootView != null) hide()
            val ctx = Cfg.sysContext() ?: return
            val w = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager? ?: return
            val tags = Pay.tags()
            if (tags.isEmpty()) {
                SLog.i("PayPanel: 没有启用的支付入口")
                return
            }
            wm = w
            val showAt = SystemClock.uptimeMillis()
            val root = FrameLayout(ctx)
            // 同更多面板：显示后 500ms 内的触摸吞掉，之后点到卡片外就收起
            root.setOnTouchListener { _, e ->
                if (SystemClock.uptimeMillis() - showAt >= 500L && e.actionMasked == MotionEvent.ACTION_DOWN) hide()
                true
            }
            val card = LinearLayout(ctx)
            card.orientation = LinearLayout.HORIZONTAL
            card.isClickable = true
            val pad = Ui.dp(ctx, 14)
            card.setPadding(pad, pad, pad, pad)
            val bg = GradientDrawable()
            bg.cornerRadius = Ui.dp(ctx, 18).toFloat()
            bg.setColor(Ui.cardBg())
            card.background = bg
            val iw = FlyH.spxIcon(ctx, 40)
            for (tag in tags) {
                val cell = LinearLayout(ctx)
                cell.orientation = LinearLayout.VERTICAL
                cell.gravity = Gravity.CENTER_HORIZONTAL
                val iv = ImageView(ctx)
                iv.setImageDrawable(Pay.icon(ctx, tag, iw))
                cell.addView(iv, LinearLayout.LayoutParams(iw, iw))
                val tv = TextView(ctx)
                tv.text = Pay.label(tag)
                tv.textSize = 11f
                tv.setTextColor(Ui.textMain())
                tv.gravity = Gravity.CENTER
                tv.maxLines = 1
                val tlp = LinearLayout.LayoutParams(-2, -2)
                tlp.topMargin = Ui.dp(ctx, 4)
                cell.addView(tv, tlp)
                cell.setOnClickListener {
                    hide()
                    SLog.i("PayPanel: 选中 $tag")
                    Tools.fire(ctx, tag)
                }
                card.addView(cell, LinearLayout.LayoutParams(Ui.dp(ctx, 72), -2))
            }
            val fromLeft = CornerGesture.INSTANCE.lastCornerSide == 1
            val dm = ctx.resources.displayMetrics
            val flp = FrameLayout.LayoutParams(-2, -2)
            flp.gravity = (if (fromLeft) Gravity.START else Gravity.END) or Gravity.BOTTOM
            if (fromLeft) flp.leftMargin = dm.widthPixels * 6 / 100 else flp.rightMargin = dm.widthPixels * 6 / 100
            flp.bottomMargin = dm.heightPixels * 12 / 100
            root.addView(card, flp)
            val lp = WindowManager.LayoutParams()
            lp.type = 2003
            lp.format = -3
            lp.width = -1
            lp.height = -1
            lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            lp.setTitle("calrira-pay")
            // 可聚焦才收得到返回键
            root.isFocusableInTouchMode = true
            root.setOnKeyListener { _, keyCode, e ->
                if (keyCode == KeyEvent.KEYCODE_BACK && e.action == KeyEvent.ACTION_UP) {
                    hide()
                    true
                } else false
            }
            w.addView(root, lp)
            rootView = root
            root.requestFocus()
            SLog.i("PayPanel: 已显示 n=${tags.size} left=$fromLeft")
        } catch (t: Throwable) {
            SLog.e("PayPanel: show 异常", t)
            rootView = null
        }
    }

    private fun hide() {
        val rv = rootView
        rootView = null
        try {
            if (rv != null) wm?.removeViewImmediate(rv)
        } catch (t: Throwable) {
            SLog.e("PayPanel: hide 异常", t)
        }
    }
}
