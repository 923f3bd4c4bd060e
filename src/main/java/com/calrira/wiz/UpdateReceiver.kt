/*
 * Routes the install, pause and resume actions from the update notification to the matching Update
 * call; any other action is ignored.
 */
package com.calrira.wiz

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** 更新通知上的按钮：安装、暂停、继续。 */
class UpdateReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        when (intent.action) {
            Update.ACTION_INSTALL -> Update.install(ctx)
            Update.ACTION_PAUSE -> Update.pause()
            Update.ACTION_RESUME -> Update.resume()
        }
    }
}
