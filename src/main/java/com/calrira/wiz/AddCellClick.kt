/*
 * Handles a panel cell tap: in pin-management mode it toggles the pin, otherwise it hides the
 * panel and starts the tagged app or tool.
 */
package com.calrira.wiz

import android.content.Intent
import android.view.View

class AddCellClick(
    private val tag: String,
    private val isApp: Boolean
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (Pins.appMgr) {
            MorePanel.togglePin(tag)
            return
        }
        if (!isApp) {
            SLog.i("MorePanel: 工具 $tag")
            MorePanel.hide()
            // strip the 5-character tag prefix to get the tool id
            val id = tag.substring(5)
            try {
                val cx = Cfg.sysContext()
                // Direct call first; the ACTION_TOOL broadcast is the fallback, sent only when
                // that returned false and a context exists.
                val ok = cx?.let { Tools.fire(it, id) } == true
                if (!ok && cx != null) cx.sendBroadcast(Intent(Ev.ACTION_TOOL).putExtra("id", id))
                SLog.i("MorePanel: 工具 $id 直调=$ok")
            } catch (e: Throwable) {
                SLog.e("MorePanel: 工具执行失败", e)
            }
        } else {
            SLog.i("MorePanel: 点击 $tag")
            MorePanel.hide()
            MorePanel.fireApp(tag)
        }
    }
}
