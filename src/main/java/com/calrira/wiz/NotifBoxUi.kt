/*
 * Adds notification-box controls through hooks. A long press on a notification row archives it, or
 * restores it when browsing mode is on and it is already archived. A badge added to the
 * quick-settings header shows the count: a tap toggles browsing mode and a long press restores
 * all. Panel expansion changes end browsing mode as the panel collapses. Once bindBadge hands the
 * badge to NotifBox, refreshes come back through update. The hook methods return how many hooks
 * they installed.
 */
package com.calrira.wiz

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 通知收纳箱的界面部分：长按通知行即收纳（浏览模式下长按已收纳的则放回）；
 * 通知面板顶部挂一个收纳角标，显示收纳数，点一下切换浏览模式，长按全部恢复；面板收起时退出浏览模式。
 */
object NotifBoxUi {

    private const val TAG = "NBX-UI"
    private const val ROW_CLS = "com.android.systemui.statusbar.notification.row.ExpandableNotificationRow"
    private const val HEADER_CLS = "com.android.systemui.qs.QuickStatusBarHeader"
    private const val PANEL_CLS = "com.android.systemui.shade.NotificationPanelViewController"

    // 角标随收纳数与浏览模式刷新（NotifBox.refreshBadge 在主线程调用）
    fun update(bv: View, count: Int) {
        val tv = bv as? TextView ?: return
        val on = NotifBox.boxMode()
        tv.text = "收纳 $count"
        tv.isSelected = on
        tv.background = GradientDrawable().apply {
            cornerRadius = 100f
            // 0x99FFFFFF is white at about 60% alpha while browsing, 0x33FFFFFF about 20%
            // otherwise. toInt is needed because the first literal exceeds Int range.
            setColor(if (on) 0x99FFFFFF.toInt() else 0x33FFFFFF)
        }
        // Hidden only when the count is 0 and browsing is off, so the badge stays reachable while
        // browsing to switch it off.
        tv.visibility = if (count > 0 || on) View.VISIBLE else View.GONE
    }

    /**
     * SwipeHelper 的长按最终调 ExpandableNotificationRow.doLongClickCallback(x, y) 打开系统菜单；
     * 开关打开时改为收纳这一条并吞掉原菜单。返回挂上的钩子数。
     */
    fun hookLongPress(cl: ClassLoader?): Int {
        val cls = Rt.cls(cl, ROW_CLS)
        if (cls == null) { SLog.i("$TAG: 找不到 ExpandableNotificationRow（长按收纳不生效）"); return 0 }
        val m = Rt.methodByName(cls, "doLongClickCallback", 2)
        if (m == null) { SLog.i("$TAG: 找不到 doLongClickCallback(x, y)（长按收纳不生效）"); return 0 }
        // Returns 1 only when the hook was installed.
        return if (XBridge.hookMethod(m, XMH.before { onLongPress(it) }) != null) 1 else 0
    }

    /**
     * 面板顶部 QuickStatusBarHeader 填充完后挂角标；NotificationPanelViewController.setExpandedFraction
     * 用来在收起时退出浏览模式。返回挂上的钩子数。
     */
    fun hookHeader(cl: ClassLoader?): Int {
        var n = 0
        // onFinishInflate 只取本类声明的，免得落到 View 上
        val hm = try { Rt.cls(cl, HEADER_CLS)?.getDeclaredMethod("onFinishInflate") } catch (_: Throwable) { null }
        if (hm == null) SLog.i("$TAG: 找不到 QuickStatusBarHeader.onFinishInflate（收纳角标不显示）")
        else if (XBridge.hookMethod(hm, XMH.after { addBadge(it.thisObject as? ViewGroup) }) != null) n++
        val fm = Rt.method(Rt.cls(cl, PANEL_CLS), "setExpandedFraction", java.lang.Float.TYPE)
        if (fm == null) SLog.i("$TAG: 找不到 setExpandedFraction（收起时不退出浏览模式）")
        else if (XBridge.hookMethod(fm, XMH.after { onFraction(it.argFloat(0)) }) != null) n++
        return n
    }

    private fun onLongPress(p: XMP) {
        // A config read failure counts as off, leaving the system menu untouched.
        if (!(try { Cfg.notifBox() } catch (_: Throwable) { false })) return
        val row = p.thisObject ?: return
        // Tries getEntry, then the mEntry field. With no entry or no key the hook returns without
        // a result, so the original menu still opens.
        val entry = Rt.callNoArgQ(row, "getEntry") ?: Rt.get(row, "mEntry") ?: return
        val key = NotifBox.keyOf(entry) ?: return
        // Restores only in browsing mode for an archived key; every other case archives.
        if (NotifBox.boxMode() && NotifBox.isArchived(key)) NotifBox.restore(key)
        else NotifBox.archive(key, entry)
        try { (row as? View)?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS) } catch (_: Throwable) {}
        // Setting a result in a before-hook skips the original doLongClickCallback and reports the
        // long press as handled.
        p.setResult(true)
    }

    // 开始收起时先退出浏览模式但不重建，收起完（或又拉回全开）再补重建
    private fun onFraction(f: Float) {
        // Example: a fraction of 0.7 exits browsing mode without a rebuild; reaching 0 or 1 then
        // flushes. At exactly 1 only the flush runs.
        if (f < 1f) NotifBox.exitBoxMode("收起", false)
        if (f <= 0f || f >= 1f) NotifBox.flushBoxExit()
    }

    private fun addBadge(header: ViewGroup?) {
        if (header == null) return
        try {
            val c = header.context
            val d = c.resources.displayMetrics.density
            val tv = TextView(c)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tv.setTextColor(Color.WHITE)
            // Padding is 8dp horizontal and 2dp vertical, e.g. 24px and 6px at density 3.
            tv.setPadding((8 * d).toInt(), (2 * d).toInt(), (8 * d).toInt(), (2 * d).toInt())
            tv.visibility = View.GONE
            tv.setOnClickListener { NotifBox.toggleBoxMode() }
            tv.setOnLongClickListener { NotifBox.restoreAll(); true }
            // Places the badge at the header's bottom-end with a 12dp end margin.
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM)
            lp.marginEnd = (12 * d).toInt()
            header.addView(tv, lp)
            // The badge starts GONE; once bound, NotifBox refreshes reach update and can show it.
            NotifBox.bindBadge(tv)
            SLog.i("$TAG: 收纳角标已挂到 " + header.javaClass.simpleName)
        } catch (t: Throwable) { SLog.e("$TAG: 挂收纳角标失败", t) }
    }
}
