/*
 * Logs the broadcast intent's data string and the Cfg.sugInstall() value, then passes the intent
 * to Sug.onPkg.
 */
package com.calrira.wiz

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(c: Context, i: Intent) {
        try {

            SLog.i("Inst: 广播到达")
        } catch (t: Throwable) {
            SLog.e("Inst: onReceive 异常", t); return
        }
        // Only the first log call is inside the try; an exception from these calls leaves
        // onReceive.
        SLog.i("Inst: data=" + i.getDataString()); SLog.i("Inst: sw=" + Cfg.sugInstall()); Sug.onPkg(i)
    }
}
