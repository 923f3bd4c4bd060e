package com.calrira.wiz

import android.app.AppOpsManager
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.UserHandle
import java.lang.reflect.Method

class Sug {

    companion object {

        @JvmField var bmp: Bitmap? = null
        @JvmField var btGuard: Long = 0L
        @JvmField var ctx: Context? = null
        @JvmField var curChat: String? = null
        @JvmField var curPkg: String? = null
        @JvmField var dbg = false
        @JvmField var dim = false
        @JvmField var dimLocked = false
        @JvmField var errd = false
        @JvmField var keepActive = false
        @JvmField var keepSrc = 0
        @JvmField var keepWL: PowerManager.WakeLock? = null
        @JvmField var main: Handler? = null
        @JvmField var pg: Any? = null
        @JvmField var pm: Method? = null
        @JvmField var pol = 0
        @JvmField var txt: String? = null
        @JvmField var uid = 0

        private const val cnt = "com.tencent.mm"

        /**
         * Returns a user badge for either a bare user id or a full uid, or null if id <= 0 or
         * nothing loads. Three sources are tried in order, and the first drawable wins. For
         * example, uid 99910123 gives user 999, and an id below 100000 is used as the user id
         * unchanged.
         */
        fun nativeCloneBadge(id: Int): Drawable? {
            if (id <= 0) return null
            try {
                // a full uid carries the user id as uid / 100000
                val userId = if (id >= 100000) id / 100000 else id
                val context = Cfg.sysContext() ?: return null
                val packageManager = context.packageManager
                val handle = FrameworkExt.userHandleOf(userId)
                if (packageManager == null || handle == null) return null
                try {
                    // This is looked up by reflection, so a missing method only logs and falls
                    // through to the next source.
                    val badge = packageManager.javaClass
                        .getMethod("getUserBadgeForDensity", UserHandle::class.java, Integer.TYPE)
                        .invoke(packageManager, handle, 0)
                    if (badge is Drawable) {
                        SLog.r("clone", "clone: \u7cfb\u7edf\u89d2\u6807 getUserBadgeForDensity u=$userId", 5000L)
                        return badge
                    }
                } catch (e: Throwable) {
                    SLog.v("clone: getUserBadgeForDensity \u4e0d\u53ef\u7528 $e")
                }
                try {
                    val c = Class.forName("com.oplus.multiapp.OplusMultiAppManager")
                    val instance = Rt.invoke(Rt.methodByName(c, "getInstance", 0), null, null)
                    val res = Rt.invoke(Rt.methodByName(c, "getMultiAppBadgeResourceId", 2), instance, arrayOf<Any?>(userId, 2))
                    val resId = if (res is Number) res.toInt() else -1
                    if (resId > 0) {
                        val drawable = context.resources.getDrawable(resId, context.theme)
                        if (drawable != null) {
                            SLog.r(
                                "clone",
                                "clone: \u7cfb\u7edf\u89d2\u6807 \u8d44\u6e90id=0x" + Integer.toHexString(resId) + " u=" + userId,
                                5000L
                            )
                            return drawable
                        }
                    }
                } catch (e: Throwable) {
                    SLog.v("clone: OplusMultiAppManager \u4e0d\u53ef\u7528 $e")
                }
                // clone users 995..999 map to fixed framework badge resources
                val idx = 999 - userId
                if (idx in 0..4) {
                    try {
                        val drawable = context.resources.getDrawable(201852167 - userId, context.theme)
                        if (drawable != null) {
                            SLog.r("clone", "clone: \u7cfb\u7edf\u89d2\u6807 \u786c\u7f16\u7801 idx=$idx u=$userId", 5000L)
                            return drawable
                        }
                    } catch (e: Throwable) {
                        SLog.v("clone: \u786c\u7f16\u7801\u89d2\u6807\u4e0d\u53ef\u7528 $e")
                    }
                }
            } catch (e: Throwable) {
                SLog.v("clone: \u53d6\u7cfb\u7edf\u89d2\u6807\u5f02\u5e38 $e")
            }
            return null
        }

        /**
         * p holds an action, a package, and optional extras. Every package or external-apps action
         * invalidates the IdxBar cache, even when install suggestions are off.
         */
        fun onHookPkg(p: Array<out Any?>?) {
            try {
                SLog.i("Inst: hookPkg")
            } catch (t: Throwable) {
                SLog.e("Inst: hookPkg \u5f02\u5e38", t); return
            }
            try {
                if (p != null && p.isNotEmpty()) {
                    val arg = p[0]; if (arg is String) {
                        val ac = arg
                        if (ac.startsWith("android.intent.action.PACKAGE_") || "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE".equals(ac) || "android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE".equals(ac)) IdxBar.invalidateApps()
                    }
                }
            } catch (e: Throwable) {
                SLog.e("Inst: \u5e94\u7528\u7f13\u5b58\u5931\u6548\u5931\u8d25", e)
            }
            // Only a fresh PACKAGE_ADDED for another package leads to installSoon; replacements
            // are skipped.
            if (p == null || p.size < 2) return
            val ac = p[0]; if (ac !is String || !"android.intent.action.PACKAGE_ADDED".equals(ac)) return
            val pkg = p[1]; if (pkg !is String) return
            if (!Cfg.sugInstall()) return
            if ("io.github.example.calrira".equals(pkg)) return
            if (p.size >= 3) {
                val extras = p[2]; if (extras is Bundle && extras.getBoolean(Intent.EXTRA_REPLACING)) return
            }
            installSoon(pkg)
        }

        /**
         * Reads the power policy from pg on each call and caches the reflected getter in pm. dbg
         * limits the pg status log to one line, and errd limits the outer failure log to one.
         */
        fun onPolicy() {
            try {
                val g = pg
                if (g == null) {
                    if (!dbg) {
                        dbg = true; SLog.i("DimDbg: pg\u4e3a\u7a7a(\u94a9\u5b50\u672a\u89e6\u53d1)")
                    }; return
                } else if (!dbg) {
                    dbg = true; SLog.i("DimDbg: \u5df2\u62ff\u5230 PowerGroup")
                }
                var m = pm; if (m == null) {
                    m = Rt.methodByName(g.javaClass, "getPolicyLocked", 0); if (m == null) return; pm = m
                }
                try {
                    // A result that is not an Int throws here and is swallowed by the inner catch.
                    val p = Rt.invoke(m, g, null) as Int; if (p != pol) {
                        pol = p; lg("DimDbg: policy=", p)
                    }
                    // Whether the device is locked is recorded when policy 2 begins, so the exit
                    // check can refuse the bubble even if the lock ended meanwhile.
                    if (p == 2) {
                        dim = true; dimLocked = lockNow(); return
                    }
                    // This runs only on the first call after leaving policy 2, because dim is
                    // cleared at once.
                    if (dim) {
                        dim = false
                        if (dimLocked || lockNow()) {
                            SLog.i("DimDbg: \u534a\u6697\u53d1\u751f\u5728\u9501\u5c4f/\u5f53\u524d\u4ecd\u9501\u5c4f, \u4e0d\u5efa\u8bae\u4e34\u65f6\u5e38\u4eae"); return
                        }
                        if (p == 3 && Cfg.appKeep()) {
                            SLog.i("DimDbg: \u534a\u6697\u4e2d\u70b9\u4eae\u5c4f\u5e55 \u2192 \u5f39"); txt = "\u2600"; bmp = null; val h = main
                            // The task is posted to the main handler when one is set; otherwise
                            // show runs on the calling thread.
                            if (h == null) show(3) else h.post(Sug.ShowMode3Task())
                        }
                    }
                } catch (_: Throwable) {}
            } catch (t: Throwable) {
                if (!errd) {
                    errd = true; SLog.e("DimDbg: onPolicy\u5f02\u5e38", t)
                }
            }
        }

        fun onScreenOff() {
            // The isHeld check is needed because releasing a reference-counted wake lock that is
            // not held throws.
            val w = keepWL; if (w != null && w.isHeld) w.release()
            keepActive = false; keepSrc = 0; dismiss(); SLog.i("Sug: \u606f\u5c4f\uff0c\u5df2\u6062\u590d")
        }

        /**
         * Other packages leave the current chat untouched, but a known package with an empty id
         * clears both curChat and curPkg.
         */
        fun noteChat(target: Any?) {
            if (target !is Intent) return
            val intent = target
            val cmp = intent.component ?: return
            val pkg = cmp.packageName
            val id: String? = when (pkg) {
                cnt -> intent.getStringExtra("Chat_User")
                "com.tencent.mobileqq" -> intent.getStringExtra("key_peerUin") ?: intent.getStringExtra("uin")
                else -> return
            }
            if (id.isNullOrEmpty()) {
                curChat = null; curPkg = null; return
            }
            curPkg = pkg; curChat = id
            SLog.i("Sug: curChat=$id")
        }

        /**
         * Unlike noteChat, a null or empty id is ignored here rather than clearing the current
         * chat.
         */
        fun noteChatId(pkg: String?, chatId: String?) {
            if (chatId.isNullOrEmpty() || pkg == null) return
            curPkg = pkg; curChat = chatId
            SLog.i("Sug: curChat=$chatId")
        }

        fun onDesktop(): Boolean {
            return try {
                val win = fgPkgWin()
                var pkg: String? = when {
                    win == null -> null
                    // Windows owned by the system or by this package tell nothing about the
                    // foreground app, so fgPkg decides instead.
                    win == "android" || win == "io.github.example.calrira" || win == "com.android.systemui" -> null
                    else -> win
                }
                if (pkg == null) pkg = fgPkg()
                if (pkg == null) false else {
                    val home = homePkg()
                    // If no home package is known, any package whose name contains "launcher"
                    // counts as the desktop.
                    if (home != null) pkg == home else pkg.contains("launcher")
                }
            } catch (_: Throwable) {
                false
            }
        }

        /**
         * Examples: 5 gives 5, 10123 gives 0, and 1010123 gives 10. Uids from 10000 to 99999 map
         * to user 0.
         */
        fun notifUserId(): Int {
            return try {
                val u = uid
                if (u == 0) 0 else if (u < 10000) u else if (u >= 100000) u / 100000 else 0
            } catch (_: Throwable) {
                0
            }
        }

        /**
         * Returns the input unchanged on null, on a non-positive size or count, or on any failure.
         */
        fun numBadge(bitmap: Bitmap?, size: Int, count: Int, left: Boolean): Bitmap? {
            if (bitmap == null || size <= 0 || count <= 0) return bitmap
            return try {
                val config = Bitmap.Config.ARGB_8888
                val out = Bitmap.createBitmap(size, size, config)
                val canvas = Canvas(out)
                // The source is drawn unscaled at the origin, so anything beyond size is clipped.
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null)
                // For size 96 the badge is 44, the inset is 1, and the dot sits at y = 51, at x =
                // 51 on the right or x = 1 on the left. The minimum of 8 keeps tiny icons
                // readable.
                var badge = size * 46 / 100
                if (badge < 8) badge = 8
                val dot = Bitmap.createBitmap(badge, badge, config)
                val dotCanvas = Canvas(dot)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = -1722953
                val side = badge.toFloat()
                val radius = side / 2.0f
                dotCanvas.drawCircle(radius, radius, radius, paint)
                val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                textPaint.color = -1
                textPaint.textSize = side * 0.6f
                textPaint.textAlign = Paint.Align.CENTER
                textPaint.isFakeBoldText = true
                val fm = textPaint.fontMetrics
                // vertically center the text on the circle
                val baseline = radius - (fm.ascent + fm.descent) / 2.0f
                dotCanvas.drawText(count.toString(), radius, baseline, textPaint)
                val inset = size * 2 / 100
                canvas.drawBitmap(
                    dot,
                    if (left) inset.toFloat() else (size - badge - inset).toFloat(),
                    (size - badge - inset).toFloat(),
                    null
                )
                out
            } catch (_: Throwable) {
                bitmap
            }
        }

        fun onBt() {
            // The status line is built in its own try, so a failing Cfg read still leaves a log
            // line.
            var s = "Bt: \u72b6\u6001(\u8bfb\u53d6\u5931\u8d25)"
            try {
                s = "Bt: \u72b6\u6001 master=" + Cfg.masterOn() + " sug=" + Cfg.sugMaster() + " music=" +
                    Cfg.getInt("calrira_sug_music", 1) + " guard=" + btGuard + " now=" +
                    System.currentTimeMillis() + " ctx=" + (ctx != null) + " pkg=[" +
                    Cfg.getStr("calrira_music_pkg", "") + "] list=[" + Cfg.getStr("calrira_music_list", "") + "]"
            } catch (_: Throwable) {}
            try {
                SLog.i(s)
                // The bubble appears only once the clock reaches btGuard, and nothing here moves
                // btGuard.
                if (System.currentTimeMillis() >= btGuard && Cfg.sugMusic()) {
                    val context = ctx
                    if (context != null) {
                        val pkg = Mus.pick()
                        if (pkg == null) {
                            SLog.i("Bt: pick() \u8fd4\u56de null")
                        } else {
                            val packageManager = context.packageManager
                            if (packageManager.getLaunchIntentForPackage(pkg) == null) {
                                SLog.i("Bt: $pkg \u65e0\u542f\u52a8\u5165\u53e3")
                            } else {
                                val icon = packageManager.getApplicationIcon(pkg)
                                val dp = Ui.dp(context, 96)
                                val bitmap = iconRound(iconOf(icon, dp), dp)
                                SLog.i("Bt: \u5f39\u97f3\u4e50\u6c14\u6ce1 $pkg")
                                showMusic(pkg, bitmap)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                SLog.e("Bt: onBt \u5f02\u5e38", e)
            }
        }

        fun onClip(text: String) {
            try {
                // Text without "http" only takes the word path and returns; text with "http" goes
                // to onClipOld.
                if (!text.contains("http")) {
                    if (Cfg.wordOn()) {
                        val pkg = pickPkg(text)
                        if (pkg != null) {
                            var context = ctx
                            if (context == null) context = Ctx.get()
                            if (context != null) {
                                ctx = context
                                bubbleFor(context, pkg, text)
                            }
                        }
                    }
                    return
                }
                onClipOld(text)
            } catch (e: Throwable) {
                SLog.e("Clip: onClip \u5f02\u5e38", e)
            }
        }

        fun onClipOld(text: String) {
            var handled = false
            try {
                if (!text.contains("http") && text.contains("\u6296\u97f3")) {
                    val context = ctx ?: Ctx.get()
                    if (context == null) {
                        SLog.i("Clip: \u53e3\u4ee4\u547d\u4e2d\u4f46 ctx \u4e3a\u7a7a, \u653e\u5f03")
                        return
                    }
                    SLog.i("Clip: \u53e3\u4ee4 -> \u6296\u97f3\u6c14\u6ce1 len=" + text.length)
                    SLog.flushNow()
                    word(context, text)
                    return
                }
            } catch (_: Throwable) {
                return
            }
            if (Cfg.sugLink()) {
                val context = ctx
                if (context == null) {
                    SLog.i("Clip: ctx \u4e3a\u7a7a, \u653e\u5f03 len=" + text.length)
                    return
                }
                val url = extUrl(text)
                if (url == null) {
                    SLog.i("Clip: \u6ca1\u8bc6\u522b\u51fa\u94fe\u63a5, \u653e\u5f03 len=" + text.length)
                    return
                }
                val packageManager = context.packageManager
                var pkg = mapPkg(text)
                // When the mapped app is missing or has no launcher entry, handled is set whether
                // or not a browser bubble was shown. This is why pkg is non-null in the branch
                // below.
                if (pkg == null || packageManager.getLaunchIntentForPackage(pkg) == null) {
                    if (Cfg.sugBrowser()) {
                        pkg = browserPkg(packageManager)
                        if (pkg != null) {
                            SLog.i("Link: \u65e0\u5339\u914d App -> \u6d4f\u89c8\u5668 $pkg $url")
                            try {
                                val icon = packageManager.getApplicationIcon(pkg)
                                val dp = Ui.dp(context, 96)
                                showLink(pkg, url, iconRound(iconOf(icon, dp), dp))
                            } catch (_: Throwable) {}
                        }
                    }
                    handled = true
                }
                if (!handled) {
                    try {
                        val icon = packageManager.getApplicationIcon(pkg!!)
                        // A matched app uses circleFitIcon, while the browser fallback above uses
                        // iconRound.
                        val bitmap = circleFitIcon(icon, Ui.dp(context, 96))
                        SLog.i("Clip: \u5df2\u5339\u914d\u5e94\u7528 -> \u5f39\u6c14\u6ce1 pkg=$pkg url=$url")
                        showLink(pkg, url, bitmap)
                    } catch (e: Throwable) {
                        SLog.e("Clip: \u5339\u914d\u5e94\u7528\u5f39\u6c14\u6ce1\u5f02\u5e38", e)
                    }
                }
            } else {
                SLog.i("Clip: \u94fe\u63a5\u6c14\u6ce1\u5f00\u5173=\u5173, \u653e\u5f03 len=" + text.length)
            }
        }

        fun onNotify(pkg: String?, con: Notification, id: Int, _uid: Int) {
            try {
                SLog.i("Sug.onNotify enter pkg=" + pkg + " id=" + id + " uid=" + _uid + " ctx=" + (ctx != null) + " on=" + notifOn(pkg, id, _uid))
            } catch (_: Throwable) {}
            // uid is stored before any filtering, so notifUserId reflects the latest notification
            // even when it is skipped.
            uid = _uid
            if (!notifOn(pkg, id, _uid)) {
                SLog.k("Sug: notif off -> skip bubble"); return
            }
            try {
                val ongoing = (con.flags and Notification.FLAG_ONGOING_EVENT) != 0
                // Ongoing notifications are skipped unless they are calls, which are also exempt
                // from the same-chat check.
                if (ongoing && !isCall(con)) return
                // only notifications of the primary user (uid / 100000 == 0)
                if (uid / 100000 != 0) return
                val sugOn = Cfg.bubbleAppOn(pkg ?: "")
                SLog.i("Sug.onNotify bubbleAppOn=$sugOn pkg=$pkg")
                if (!sugOn) return
                val ctx = ctx ?: return
                dumpNotif(con)
                if (!isCall(con) && sameChat(pkg)) {
                    SLog.k("Sug: same chat page -> skip bubble"); return
                }
                val li = con.getLargeIcon()
                var head = false
                val icon: Drawable?
                if (li == null) {
                    // A null pkg throws here, and the catch below logs it.
                    icon = ctx.packageManager.getApplicationIcon(pkg!!)
                } else {
                    icon = li.loadDrawable(ctx)
                    if (icon != null) head = true
                }
                val bmp = if (icon != null) {
                    val dp = Ui.dp(ctx, 96)
                    iconRound(iconOf(icon, dp), dp)
                } else null
                SLog.i("Sug: avatar head=" + head + " w=" + (bmp?.width ?: -1))
                val msg = msgOf(con); SLog.i("Sug: msg=$msg")
                show2(pkg, msg, bmp)
            } catch (t: Throwable) {
                SLog.e("Sug: \u901a\u77e5\u5904\u7406\u5f02\u5e38", t)
            }
        }

        fun onPkg(intent: Intent?) {
            try {
                SLog.i("Inst: onPkg enter")
            } catch (t: Throwable) {
                SLog.e("Inst: onPkg \u5f02\u5e38", t); return
            }
            if (intent == null) return
            val sugInstall = Cfg.sugInstall()
            val replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false)
            val dataString = intent.dataString
            SLog.i("Inst: on=$sugInstall rep=$replacing data=$dataString")
            if (sugInstall && !replacing && dataString != null
                && !dataString.removePrefix("package:").startsWith("io.github.example.calrira")
            ) {
                // "package:" is 8 characters, so "package:com.x" becomes "com.x". Updates, and
                // every package whose name starts with this package's own name, are skipped.
                installSoon(if (dataString.startsWith("package:")) dataString.substring(8) else dataString)
            }
        }

        /**
         * Returns true when there is no context, when AppOpsManager is unavailable, or when uid <=
         * 0. Any mode other than 0 (MODE_ALLOWED) counts as off, including the default mode.
         */
        fun notifOn(pkg: String?, uid: Int, user: Int): Boolean {
            var on = true
            val context = ctx ?: return on
            val appOps = context.getSystemService("appops")
            if (appOps is AppOpsManager && uid > 0) {
                // 11 = AppOpsManager.OP_POST_NOTIFICATION
                val m = FrameworkExt.appOpsCheck(appOps, 11, uid, pkg)
                if (m != 0) on = false
                SLog.v("Sug: notif $pkg mode=$m on=$on uid=$uid u=$user")
            }
            return on
        }
    }
}
