/*
 * Switches the panel to the apps tab: records tab 0, shows the apps frame, hides the tools frame,
 * restyles both tab labels and, if set, calls the rail callback with 0.
 */
package com.calrira.wiz

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class SelectAppTabRunnable(
    private val fApps: LinearLayout,
    private val fTools: LinearLayout,
    private val tabApp: TextView,
    private val tabTool: TextView,
    private val railApply: Ref.ObjectRef<Function1<Int, Unit>?>
) : Runnable {
    override fun run() {
        MorePanel.tab = 0
        fApps.visibility = View.VISIBLE
        fTools.visibility = View.GONE
        MorePanel.styleTab(tabApp, true)
        MorePanel.styleTab(tabTool, false)
        railApply.element?.invoke(0)
    }
}
