/*
 * Receives a broadcast and launches the component named by the "pkg" and "cls" extras as the user
 * given in "user", through FlyH.cloneLaunch.
 */
package com.calrira.wiz

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CloneK : BroadcastReceiver() {
  companion object {
    // 应用分身请求：按 pkg/cls/user 以目标用户拉起应用
    @JvmStatic
    fun handle(i: Intent) {
      var pkg: String? = null
      var cls: String? = null
      var user = 0
      try {
        pkg = i.getStringExtra("pkg")
        cls = i.getStringExtra("cls")
        user = i.getIntExtra("user", 0)
        SLog.i("Fly: 分身请求 $pkg cls=$cls u=$user")
      } catch (t: Throwable) {
        SLog.e("Fly: 分身请求失败", t)
        return
      }
      // A missing extra or a negative user id drops the request silently, and user defaults to 0.
      if (pkg == null || cls == null || user < 0) return
      FlyH.cloneLaunch(pkg, cls, user)
    }
  }

  override fun onReceive(context: Context, intent: Intent) {
    runCatching { handle(intent) }
  }
}
