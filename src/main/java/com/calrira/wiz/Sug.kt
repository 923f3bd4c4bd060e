package com.calrira.wiz

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.PowerManager
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import java.lang.reflect.Method

class Sug {

    companion object {
        @JvmField var badgeIcons: HashMap<Any, Any>? = null
        @JvmField var banner: View? = null
        @JvmField var bbX1 = 0
        @JvmField var bbX2 = 0
        @JvmField var bbY1 = 0
        @JvmField var bbY2 = 0
        @JvmField var bmp: Bitmap? = null
        @JvmField var btGuard = 0L
        @JvmField var bubUid = 0
        @JvmField var bubbleUser = 0
        @JvmField var cam: CameraManager? = null
        @JvmField var chatUser: String? = null
        @JvmField var ctx: Context? = null
        @JvmField var curChat: String? = null
        @JvmField var curPkg: String? = null
        @JvmField var dbg = false
        @JvmField var dim = false
        @JvmField var dimLocked = false
        @JvmField var errd = false
        @JvmField var fgWatch: Runnable? = null
        @JvmField var gameFgPkg: String? = null
        @JvmField var gameOn = false
        @JvmField var hintV: View? = null
        @JvmField var hit = false
        @JvmField var hit2 = false
        @JvmField var imeVis = 0
        @JvmField var kChat: String? = null
        @JvmField var kNi: Intent? = null
        @JvmField var kPi: PendingIntent? = null
        @JvmField var kPkg: String? = null
        @JvmField var kType: String? = null
        @JvmField var kUid = 0
        @JvmField var kUin: String? = null
        @JvmField var keepActive = false
        @JvmField var keepPkg: String? = null
        @JvmField var keepSrc = 0
        @JvmField var keepTick = 0
        @JvmField var keepWL: PowerManager.WakeLock? = null
        @JvmField var kind = 0
        @JvmField var lastAppObs = 0L
        @JvmField var lastAt = 0L
        @JvmField var lastHomeObs = 0L
        @JvmField var link: String? = null             // 点开气泡后待跳转的 scheme
        @JvmField var linkGuardAt = 0L                  // 口令气泡请求时间戳
        @JvmField var linkGuardPkg: String? = null      // 口令气泡来源 pkg
        @JvmField var lurl: String? = null
        @JvmField var main: Handler? = null
        @JvmField var ni: Intent? = null
        @JvmField var pendGame = false
        @JvmField var pendKind = 0
        @JvmField var pendOn = false
        @JvmField var pendPkg: String? = null
        @JvmField var pg: Any? = null
        @JvmField var pi: PendingIntent? = null
        @JvmField var pkg: String? = null
        @JvmField var pm: Method? = null
        @JvmField var pol = 0
        @JvmField var prs = false
        @JvmField var qqType: String? = null
        @JvmField var qqUin: String? = null
        @JvmField var showKind = 0
        @JvmField var showStamp = 0L
        @JvmField var shown = false
        @JvmField var testBypass = false
        @JvmField var tickOn = false
        @JvmField var ticon: Bitmap? = null
        @JvmField var timer: Runnable? = null
        @JvmField var torchId: String? = null
        @JvmField var torchOn = false
        @JvmField var torchPend: Runnable? = null
        @JvmField var tried = false
        @JvmField var txt: String? = null
        @JvmField var uid = 0
        @JvmField var view: TextView? = null
        @JvmField var wm: WindowManager? = null
        @JvmField var wordBubble = false  // 当前是否口令气泡
        /**
         * The list reference never changes, but its contents do.
         */
        @JvmField val winViews = ArrayList<View>()

        // Shows a link bubble with the package's round icon; nothing is shown as a fallback
        // when the main handler or the icon is unavailable.
        @JvmStatic
        private fun bubbleFor(context: Context, pkg: String, title: String) {
            try {
                if (main != null) {
                    val packageManager = context.packageManager
                    // Size is 96 dp in pixels; the same value goes to both iconOf and iconRound so
                    // the rendered icon and its rounding match.
                    val dp = Ui.dp(context, 96)
                    val applicationIcon = packageManager.getApplicationIcon(pkg)
                    val bitmap = iconRound(iconOf(applicationIcon, dp), dp)
                    if (bitmap != null) {
                        // All bubble state is set before showLink, so it is already in place when
                        // the bubble appears.
                        wordBubble = true
                        link = scheme(pkg)
                        linkGuardPkg = pkg
                        // Wall-clock time in milliseconds of the request, recorded together with
                        // linkGuardPkg.
                        linkGuardAt = System.currentTimeMillis()
                        SLog.i("Clip: \u53e3\u4ee4\u6c14\u6ce1\u5df2\u8bf7\u6c42")
                        showLink(pkg, title, bitmap)
                        // Returning here skips the not-shown log below, so that log only follows a
                        // bubble that was never requested.
                        return
                    }
                }
            } catch (e: Throwable) {
                // Also catches getApplicationIcon failing for a package that is not installed.
                SLog.e("Clip: bubbleFor \u5f02\u5e38", e)
                // Returning after an exception logs only the error and not the not-shown message
                // as well.
                return
            }
            // Reached only when main is null or the rounded icon is null.
            SLog.i("Clip: \u53e3\u4ee4\u6c14\u6ce1\u672a\u663e\u793a(main/\u56fe\u6807\u4e0d\u53ef\u7528), \u4e0d\u515c\u5e95")
        }
    }
}
