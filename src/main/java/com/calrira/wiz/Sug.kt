package com.calrira.wiz

import android.app.ActivityOptions
import android.app.AppOpsManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Person
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.PowerManager
import android.os.SystemClock
import android.os.UserHandle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern

class Sug {

    companion object {
        @JvmField var badgeIcons: HashMap<Any?, Any?>? = null
        @JvmField var banner: View? = null
        // 图标内容边界(由 scan 写入)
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
        @JvmField var imeVis = 0 // 输入法可见数
        @JvmField var kChat: String? = null
        @JvmField var kNi: Intent? = null
        @JvmField var kPi: PendingIntent? = null
        @JvmField var kPkg: String? = null
        @JvmField var kType: String? = null
        @JvmField var kUid = 0
        @JvmField var kUin: String? = null
        @JvmField var keepActive = false
        @JvmField var keepPkg: String? = null
        // 常亮来源：0=全局(直到息屏) / 2=应用内
        @JvmField var keepSrc = 0
        @JvmField var keepTick = 0 // tick 计数
        @JvmField var keepWL: PowerManager.WakeLock? = null
        @JvmField var kind = 0
        @JvmField var lastAppObs = 0L
        @JvmField var lastAt = 0L // 末次打开应用的时间(uptimeMillis)
        @JvmField var lastHomeObs = 0L
        @JvmField var link: String? = null             // 点开气泡后待跳转的 scheme
        @JvmField var linkGuardAt = 0L                  // 口令气泡请求时间戳
        @JvmField var linkGuardPkg: String? = null      // 口令气泡来源 pkg
        @JvmField var lurl: String? = null
        @JvmField var main: Handler? = null
        @JvmField var ni: Intent? = null
        @JvmField var pendGame = false
        @JvmField var pendKind = 0
        // 输入法弹出时气泡先收起，收起后重新显示
        @JvmField var pendOn = false
        @JvmField var pendPkg: String? = null
        @JvmField var pg: Any? = null
        // 通知的 PendingIntent, 通用通知点击时用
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

        private fun infoLog(tag: String?, s: String?) {
            try {
                SLog.i(tag + s)
            } catch (ignored: Throwable) {
            }
        }

        fun appIcon(pkg: String): Bitmap? {
            try {
                var m = badgeIcons
                if (m == null) {
                    m = HashMap<Any?, Any?>()
                    badgeIcons = m
                }
                // A non-Bitmap value under the key counts as a miss and is overwritten below.
                val v = m.get(pkg)
                if (v is Bitmap) return v
                var c: Context? = ctx
                if (c == null) {
                    c = Ctx.get()
                }
                if (c == null) return null
                val pm = c.packageManager ?: return null
                val d = pm.getApplicationIcon(pkg)
                val bmp = iconOf(d, Ui.dp(c, 96))
                if (bmp != null) {
                    // 缓存图标, 超过 48 个时清空
                    m.put(pkg, bmp)
                    // The whole map is cleared, including the bitmap just stored, so the 49th
                    // distinct package leaves the cache empty.
                    if (m.size > 48) m.clear()
                }
                return bmp
            } catch (ignored: Throwable) {
                // Any failure, such as an uninstalled package making getApplicationIcon throw,
                // returns null and caches nothing.
                return null
            }
        }

        // 按系统用户取应用图标
        fun appIconUser(pkg: String?, user: Int): Bitmap? {
            try {
                var c: Context? = ctx
                if (c == null) c = Ctx.get()

                if (c == null || pkg == null) return null
                val ls = c.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps
                    ?: return null
                // Per-user UIDs are spaced 100000 apart, so user * 100000 is the first UID of that
                // user and yields its handle. For example, user 10 gives UID 1000000 and handle
                // 10.
                val list = ls.getActivityList(pkg, UserHandle.getUserHandleForUid(user * 100000))
                if (list == null || list.isEmpty()) return null
                // 用 badged icon（带分身角标)；拿不到就放弃(返回 null 走 appIcon 兜底)
                val dpi = c.resources.displayMetrics.densityDpi
                // Only the first launcher activity's icon is used. A null icon returns null so
                // that badgeApp can fall back to appIcon.
                val d = list[0].getBadgedIcon(dpi) ?: return null
                val bmp = iconOf(d, Ui.dp(c, 96))
                SLog.i("appIconUser: pkg=" + pkg + " user=" + user + " bmp=" + (bmp?.width ?: -1))

                return bmp
            } catch (t: Throwable) {
                SLog.e("appIconUser 异常", t)

                return null
            }
        }

        fun appKeepTick() {
            try {
                // The tick is a no-op unless the keep-awake came from source 2 and is still
                // active.
                if (keepSrc == 2 && keepActive) {
                    if (++keepTick % 10 == 0) {
                        fgLog("SugK tick")
                    }
                    if (!Cfg.appKeep()) {
                        SLog.i("SugK 释放: 总开关已关")
                    } else {
                        val kp = keepPkg
                        // With no package pinned, the screen stays on while any app is in front.
                        // Desktop or system UI releases it.
                        if (kp == null) {
                            if (fgApp()) return
                            SLog.i("SugK 释放: 已离开应用(桌面/系统界面)")
                        } else {
                            val fg = fgPkg()
                            // An unknown foreground package keeps the screen on rather than
                            // releasing it on a failed lookup.
                            if (fg == null) {
                                SLog.i("SugK tick: 前台包名取不到, 继续常亮")
                                return
                            }
                            if (fg == kp) return
                            SLog.i("SugK 释放: 已切换到其他应用 fg=" + fg + " keep=" + kp)
                        }
                    }
                    // This is reached only when the master switch is off, the user left all apps,
                    // or the foreground package changed.
                    keepOff()
                }
            } catch (t: Throwable) {
                SLog.e("Sug: 常亮 tick 异常", t)
            }
        }

        /**
         * The defaults are set before the try, so any exception below still leaves a valid
         * bottom-left position.
         */
        fun applyPos(params: WindowManager.LayoutParams) {
            // 默认左下角 (START | BOTTOM)
            params.gravity = 8388691
            params.x = Ctx.dp(12)
            params.y = Ctx.dp(96)
            try {
                val c = ctx
                val merged = Bub.posForSug()
                if (merged != null) {
                    // START | TOP
                    params.gravity = 8388659
                    // 0x100 is FLAG_LAYOUT_IN_SCREEN, so the TOP-anchored x/y are measured from
                    // the screen rather than the inset area.
                    params.flags = params.flags or 0x100
                    params.x = merged[0]
                    params.y = merged[1]
                    SLog.i("Sug: 用合并气泡位置 x=" + params.x + " y=" + params.y)
                    return
                }
                val raw = BubPos.raw(c)
                val parsed = BubPos.parse(raw)
                // If the saved value does not parse, the bottom-left default stays and only the
                // log runs.
                if (parsed != null) {
                    val clamped = BubPos.clamp(c, parsed, Ctx.dp(46))
                    params.gravity = 8388659
                    params.x = clamped[0]
                    params.y = clamped[1]
                    params.flags = params.flags or 0x100
                }
                SLog.i(
                    "Sug: bub_pos[" + BubPos.key(ctx) + "] raw=" + raw + " -> gravity=" + params.gravity +
                        " x=" + params.x + " y=" + params.y
                )
            } catch (ignored: Throwable) {
            }
        }

        private fun ensureMmsOpened(s: String) {
            try {
                val handler = Hooks.main()
                // 稍后确认已打开, 否则按包名小窗打开
                handler?.postDelayed({
                    if (fgPkg() != s) launch(s)
                }, 1000L)
            } catch (ignored: Throwable) {
            }
        }

        private fun ensureOpenedByPackage(s: String) {
            try {
                val handler = Hooks.main()
                // 稍后确认已打开, 否则按包名小窗打开
                handler?.postDelayed({
                    // Generic notifications are checked after 200 ms, while SMS waits 1000 ms
                    // before re-launching.
                    if (fgPkg() != s) launch(s)
                }, 200L)
            } catch (ignored: Throwable) {
            }
        }

        private fun firePkg() {
            val pkg = Sug.pkg ?: return
            // Packages outside the WeChat/QQ prefixes never open full screen. They always end in a
            // small window.
            if (!pkg.startsWith("com.tencent.mm") && !pkg.startsWith("com.tencent.mobileqq")) {
                if (kind == 2 && isSystemMms(pkg)) {
                    val intent = ni
                    if (intent != null && zoomOpen(intent)) {
                        SLog.k("Fire: 短信 contentIntent -> startZoomWindow 小窗")
                        ensureMmsOpened(pkg)
                        return
                    }
                    SLog.k("Fire: 短信没有 contentIntent -> 按包名小窗 launch")
                    launch(pkg)
                    return
                }
                if (kind == 2) {
                    val intent = ni
                    if (intent != null && zoomOpen(intent)) {
                        SLog.k("Fire: 通用通知 contentIntent -> startZoomWindow 小窗")
                        ensureOpenedByPackage(pkg)
                        return
                    }
                }
                // The PendingIntent route is tried only after the contentIntent zoom failed.
                if (kind == 2 && pi != null && piSendZoom()) {
                    SLog.k("Fire: 通用通知 PendingIntent -> 小窗")
                    ensureOpenedByPackage(pkg)
                    return
                }
                SLog.k("Fire: 非微信/QQ 包 -> 小窗 launch")
                launch(pkg)
                return
            }
            fgLog("FireT")
            sampleFg()
            val winOpen = Hooks.winOpen()
            val recentsOpen = recentsOpen()
            // This counts as home if the desktop has settled, or if it is showing with no small
            // window and no recents open.
            val home = desktopSettled() || (onDesktop() && !winOpen && !recentsOpen)
            val bgFull = fgFullAppPkg()
            if (!home || winOpen || recentsOpen || bgFull != null) {
                val fg = fgPkgWin() ?: fgPkg()
                val notifUserId = notifUserId()
                var fgUser = fgUserWin()
                // A negative window user means unknown, so the focused user id is used instead.
                if (fgUser < 0) {
                    fgUser = Hooks.focusedUserId()
                }
                // Full-screen jump is allowed only for the same package, the same user, and a
                // full-screen foreground. Any mismatch opens a small window.
                if (fg == null || fg != Sug.pkg || notifUserId != fgUser || !fgFull()) {
                    SLog.k(
                        "Fire: 非桌面且非同一应用 → 小窗 home=" + home + " win=" + winOpen +
                            " recents=" + recentsOpen + " bgFull=" + bgFull + " full=" + fgFull() +
                            " fg=" + fg + " nu=" + notifUserId + " fu=" + fgUser
                    )
                    launch(pkg)
                    return
                }
                SLog.k("Fire: 前台是同一应用(同用户) → 应用内全屏跳转 fg=" + fg + " u=" + fgUser)
            } else {
                SLog.k("Fire: 前台是桌面且无小窗、不在多任务 → 全屏打开")
            }
            // The fallbacks run in order: open as user, then the native PendingIntent send, then a
            // plain full-screen launch.
            CrossZoom.noteIntentionalFullscreen(Sug.pkg)
            if (!openAsUser() && !piNativeSend()) {
                launchFull(Sug.pkg)
            }
        }

        /**
         * 点气泡：按种类打开目标。消息气泡先还原弹出时记下的会话（k* 字段），之后到的通知可能已改写
         * pkg/ni/pi 等。
         */
        fun fire() {
            try {
                val k = kind
                SLog.i("Sug: fire kind=$k pkg=$pkg")
                when (k) {
                    KIND_TORCH -> torchId?.let { cam?.setTorchMode(it, false) }
                    KIND_MSG -> {
                        pkg = kPkg ?: pkg
                        chatUser = kChat; qqUin = kUin; qqType = kType; ni = kNi; pi = kPi
                        useBubUid()
                        firePkg()
                    }
                    // 半暗时点亮屏幕的气泡：临时常亮
                    3 -> keepOnBy()
                    KIND_LINK -> { lurl = link; launch(pkg) }
                    // 口令气泡：小窗打开，应用自己读剪贴板
                    7 -> openSmall(pkg)
                    else -> launch(pkg)
                }
            } catch (t: Throwable) {
                SLog.e("Sug: fire 异常", t)
            }
        }

        private fun isSystemMms(s: String?): Boolean {
            if (s == null) return false
            return "com.android.mms" == s || "com.oplus.mms" == s || "com.android.messaging" == s ||
                "com.google.android.apps.messaging" == s
        }

        /**
         * Returns the last message's sender only when it adds information. It returns null if the
         * sender is empty, longer than 20 chars, the messaging user, already in the title, or the
         * start of the text.
         */
        private fun senderOf(n: Notification?, title: String?, text: String?): String? {
            if (n == null) return null
            try {
                val extras = n.extras ?: return null
                // "android.messages" holds MessagingStyle message bundles. The newest message is
                // last.
                val msgs = extras.getParcelableArray("android.messages")
                if (msgs == null || msgs.isEmpty()) return null
                val last = msgs[msgs.size - 1]
                if (last !is Bundle) return null
                var sender: String? = try {
                    val p = last.getParcelable<Parcelable>("sender_person")
                    if (p is Person) p.name?.toString() else null
                } catch (ignored: Throwable) {
                    null
                }
                if (sender == null) {
                    // The Person name takes priority. The plain "sender" string is used only when
                    // no Person name exists.
                    sender = last.getCharSequence("sender")?.toString()
                }
                if (sender == null || sender.isEmpty() || sender.length > 20) return null
                // 自己发的消息不算
                try {
                    val me = extras.getParcelable<Parcelable>("android.messagingUser")
                    if (me is Person) {
                        val name = me.name
                        if (name != null && sender == name.toString()) return null
                    }
                } catch (ignored: Throwable) {
                }
                if (title != null && title.isNotEmpty() && title.contains(sender)) return null
                if (text != null && text.startsWith(sender)) return null
                return sender
            } catch (ignored: Throwable) {
            }
            return null
        }

        /**
         * The first matching keyword wins. For example, text naming both 淘宝 and 闲鱼 maps to
         * com.taobao.taobao.
         */
        private fun pickPkg(text: String?): String? {
            try {
                if (text == null) return null
                if (text.contains("抖音")) return "com.ss.android.ugc.aweme"
                if (text.contains("淘宝") || text.contains("淘口令")) return "com.taobao.taobao"
                if (text.contains("京东")) return "com.jingdong.app.mall"
                if (text.contains("拼多多")) return "com.xunmeng.pinduoduo"
                if (text.contains("小红书")) return "com.xingin.xhs"
                if (text.contains("快手")) return "com.smile.gifmaker"
                if (text.contains("微博")) return "com.sina.weibo"
                if (text.contains("闲鱼")) return "com.taobao.idlefish"
                if (text.contains("哔哩哔哩") || text.contains("B站")) return "tv.danmaku.bili"
                if (text.contains("夸克")) return "com.quark.browser"
            } catch (ignored: Throwable) {
            }
            return null
        }

        /**
         * Returns only a bare scheme prefix, or null for any package not listed.
         */
        private fun scheme(pkg: String?): String? {
            try {
                if (pkg == null) return null
                if (pkg == "com.ss.android.ugc.aweme") return "snssdk1128://"
                if (pkg == "com.taobao.taobao") return "taobao://"
                if (pkg == "com.xingin.xhs") return "xhsdiscover://"
                if (pkg == "com.smile.gifmaker") return "kwai://"
                if (pkg == "com.xunmeng.pinduoduo") return "pinduoduo://"
                if (pkg == "com.jingdong.app.mall") return "openapp.jdmobile://"
                if (pkg == "com.taobao.idlefish") return "fleamarket://"
                if (pkg == "com.sina.weibo") return "sinaweibo://"
                if (pkg == "tv.danmaku.bili") return "bilibili://"
                if (pkg == "com.quark.browser") return "quark://"
            } catch (ignored: Throwable) {
            }
            return null
        }

        private fun openSmall(pkg: String?) {
            try {
                if (pkg == null) return
                var c: Context? = ctx
                if (c == null) c = Ctx.get()
                if (c == null) c = Cfg.sysContext()
                if (c == null) return
                var it = c.packageManager.getLaunchIntentForPackage(pkg)
                // With no launch intent, a MAIN/LAUNCHER intent restricted to the package is built
                // instead.
                if (it == null) it = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(pkg)
                SLog.i("Clip: 口令气泡小窗打开")

                FlyH.go(it, pkg)
            } catch (t: Throwable) {
                SLog.e("Clip: openSmall 异常", t)
            }
        }

        /**
         * The first bitmap is cached for good, so later calls ignore size. Sizes under 24 px are
         * raised to 24.
         */
        private fun drawTorchIcon(size: Int): Bitmap {
            val cached = ticon
            if (cached != null) return cached
            val dim: Int = if (size < 24) 24 else size
            val b: Bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            val s = dim.toFloat()
            val cx = s * 0.5f
            val cy = s * 0.5f
            // 圆底 金渐变
            val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bgPaint.setShader(
                LinearGradient(
                    0f, 0f, 0f, s,
                    -0x35D8, -0x47400, Shader.TileMode.CLAMP
                )
            )
            c.drawCircle(cx, cy, cx, bgPaint)
            // 白色手电筒：上宽下窄的灯头 + 圆角手柄
            val headW = s * 0.34f
            val torchW = s * 0.20f
            val bodyH = s * 0.25f
            val neckH = s * 0.10f
            // For dim 96: headW 32.64, torchW 19.2, top 24, bottom 72. The head narrows from 32.64
            // to 19.2 between y 24 and 33.6.
            val top = cy - bodyH
            val bottom = cy + bodyH
            val tPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // -0x1 is 0xFFFFFFFF, opaque white.
            tPaint.setColor(-0x1)
            val band = Path()
            band.moveTo(cx - headW * 0.5f, top)
            band.lineTo(cx + headW * 0.5f, top)
            band.lineTo(cx + torchW * 0.5f, top + neckH)
            band.lineTo(cx - torchW * 0.5f, top + neckH)
            band.close()
            c.drawPath(band, tPaint)
            val body = RectF(
                cx - torchW * 0.5f, top + neckH,
                cx + torchW * 0.5f, bottom
            )
            c.drawRoundRect(body, torchW * 0.22f, torchW * 0.22f, tPaint)
            // 灯头
            val hPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            hPaint.setColor(-0x4D00)
            c.drawRect(
                cx - headW * 0.32f, top + s * 0.030f,
                cx + headW * 0.32f, top + s * 0.065f, hPaint
            )
            // 手柄上的两道横线
            val rayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            rayPaint.setColor(-0x4D00)
            // The stroke is kept at least 1 px so the lines stay visible on small icons.
            rayPaint.setStrokeWidth(Math.max(1f, s * 0.022f))
            val rx0 = cx - torchW * 0.3f
            val rx1 = cx + torchW * 0.3f
            val ry0 = top + neckH + s * 0.090f
            c.drawLine(rx0, ry0, rx1, ry0, rayPaint)
            val ry1 = top + neckH + s * 0.140f
            c.drawLine(rx0, ry1, rx1, ry1, rayPaint)
            ticon = b
            return b
        }

        // 气泡角标 = 通知来源应用的图标(分身用户取带分身角标的图标)
        @JvmStatic
        fun badgeApp(bmp: Bitmap?, sz: Int): Bitmap? {
            val pkg = try {
                // With no source package, the input bitmap is returned unbadged.
                Sug.pkg ?: return bmp
            } catch (ignored: Throwable) {
                return bmp
            }
            val uid = kUid
            // kUid is passed as the user id. A nonzero value tries the per-user badged icon first,
            // then the plain icon.
            var icon = if (uid != 0) appIconUser(pkg, uid) else appIcon(pkg)
            if (icon == null && uid != 0) icon = appIcon(pkg)
            // 图标取不到或几乎全透明 -> 取应用图标放进圆形底
            if (icon == null || opaque(icon) < 4) {
                try {
                    // The fallback uses only ctx, not Ctx.get(). If ctx is null, the icon stays as
                    // it was, even if null or nearly transparent.
                    val cc: Context? = ctx
                    if (cc != null) {
                        val d = cc.packageManager.getApplicationIcon(pkg)
                        icon = circleFitIcon(d, Ui.dp(cc, 96))
                    }
                } catch (t: Throwable) {
                    SLog.e("badgeApp: 取图标异常", t)
                }
                SLog.i("badgeApp: 兜底 pkg=" + pkg + " bmp=" + (icon != null))
            }
            // Only a non-null icon is composed. Otherwise the caller's bitmap comes back
            // unchanged.
            if (icon != null) {
                return badgeInto(bmp, sz, icon)
            }
            SLog.i("badgeApp: 角标图仍为空 pkg=" + pkg)
            return bmp
        }

        fun badgeInto(it: Bitmap?, sz: Int, sb: Bitmap?): Bitmap? {
            // Draws into it in place. If it is immutable, Canvas throws and the catch returns it
            // without a badge.
            if (it == null) return it
            if (sb == null) return it

            try {
                // 角标大小：约为图标的 48%，右下角留 2% 边距
                val bs = sz * 48 / 100
                val mi = sz * 2 / 100

                // Example: sz 100 gives bs 48, a border of 7, badgePx 34, and placement at 50,50.
                // The border ring stays transparent.
                val innerBorder = sz * 6 / 100 + 1          // 外层边框
                val badgePx = bs - innerBorder * 2            // 内部 badge 实际边长
                if (badgePx < 1) return it                    // 图标太小，不贴

                val bb = Bitmap.createBitmap(bs, bs, Bitmap.Config.ARGB_8888)
                val cb = Canvas(bb)
                val p = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

                // 把裁好的正圆 badge 画进来
                val circBadge = circle(sb, badgePx)
                if (circBadge != null) {
                    cb.drawBitmap(circBadge, innerBorder.toFloat(), innerBorder.toFloat(), null)
                }

                // 写回原图，右下角留 2% 边距
                val canvas = Canvas(it)
                canvas.drawBitmap(bb, (sz - bs - mi).toFloat(), (sz - bs - mi).toFloat(), null)

                return it
            } catch (t: Throwable) {
                return it
            }
        }

        fun badgeWithNative(bg: Bitmap?, sz: Int, usr: Int, left: Boolean): Bitmap? {
            if (bg == null || sz <= 0) return null
            return try {
                val badge = nativeCloneBadge(usr) ?: return null
                // Example: sz 96 gives a 40 px badge, and sz 10 is raised to 8.
                var bs = sz * 42 / 100; if (bs < 8) bs = 8
                val bm = drawableToBitmap(badge, bs) ?: return null
                // The badge is drawn on a mutable copy, so bg itself is never changed.
                val result = bg.copy(Bitmap.Config.ARGB_8888, true)
                val canvas = Canvas(result)
                val mi = sz * 2 / 100
                val x = if (left) mi.toFloat() else (sz - bs - mi).toFloat()
                canvas.drawBitmap(bm, x, (sz - bs - mi).toFloat(), null)
                SLog.i("clone: 系统原生角标贴好了 u=$usr bs=$bs left=$left size=$sz")
                if ("1" == Cfg.getProp("persist.calrira.badge_dbg", "0")) {
                    // User ids of 100000 and above are reduced by integer division before the
                    // debug file is named.
                    try { val u2 = if (usr >= 100000) usr / 100000 else usr; FileOutputStream("/data/system/calrira_badge_dbg_" + u2 + ".png").let { result.compress(Bitmap.CompressFormat.PNG, 100, it); it.close() } } catch (t: Throwable) {}
                }
                result
            } catch (t: Throwable) { SLog.e("clone: 贴系统角标失败", t); null }
        }

        fun boot() {
            try { Thread(BootCheckTask()).start() } catch (t: Throwable) {}
        }

        fun browserPkg(pm: PackageManager): String? {
            val r: ResolveInfo? = try {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("https://example.com/")
                pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY)
            } catch (t: Throwable) { return null }
            val p = r?.activityInfo?.packageName
            // The default handler is used only if it is launchable. Otherwise the fixed list below
            // is checked.
            if (p != null && pm.getLaunchIntentForPackage(p) != null) return p
            val cand = arrayOf("mark.via","com.heytap.browser","com.android.chrome","com.android.browser","org.mozilla.firefox","com.quark.browser","com.UCMobile","com.tencent.mtt")
            // The first launchable candidate in list order is returned.
            for (c in cand) if (pm.getLaunchIntentForPackage(c) != null) return c
            return null
        }

        fun bubShown(v: Boolean) { shown = v }
        fun bubView(): TextView? = view
        fun bubWm(): WindowManager? = wm

        // 气泡 Y：优先取位置记忆，否则 96dp
        fun bubY(): Int {
            val c = ctx
            try {
                val stored = BubPos.parse(BubPos.raw(c))
                // Index 1 of the stored position is the Y value.
                if (stored != null) return stored[1]
            } catch (t: Throwable) {}
            // Without a context, 96 is returned as raw pixels, not dp.
            return if (c != null) Ui.dp(c, 96) else 96
        }

        fun cancelTimer() {
            val t = try { timer } catch (e: Throwable) { timer = null; return }
            if (t != null) {
                main?.removeCallbacks(t)
                timer = null
                SLog.k("Sug: timer cancelled")
            }
        }

        fun cancelTorchFire() {
            try {
                val p = torchPend
                torchPend = null
                if (p != null) main?.removeCallbacks(p)
            } catch (t: Throwable) {}
        }

        // 日志超过 2MB 时清空
        fun capLog() {
            val file = try { File("/data/system/calrira.log") } catch (t: Throwable) { return }
            if (file.length() >= 2097152L) {
                try {
                    // Reopening the file without append truncates it to zero length. 2097152 bytes
                    // is 2 MiB.
                    FileOutputStream(file, false).close()
                    SLog.i("SLog: 日志超过 2MB，已清空")
                } catch (t: Throwable) {}
            }
        }

        fun chatIntent(user: String?): Intent {
            val intent = Intent()
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.chatting.variants.ChattingMainUI")
            intent.putExtra("Chat_User", user)
            intent.putExtra("Main_UI_From_Deeplink", true)
            // NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP
            // reuses an existing chat screen instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        fun circle(src: Bitmap, size: Int): Bitmap? {
            val w: Int
            val h: Int
            try {
                w = src.width
                h = src.height
                if (w <= 0 || h <= 0) return null
            } catch (t: Throwable) {
                return null
            }
            val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val mode = Shader.TileMode.CLAMP
            val shader = BitmapShader(src, mode, mode)
            val matrix = Matrix()
            val f = size.toFloat()
            // Each axis is scaled separately, so a non-square source is stretched, not cropped.
            matrix.setScale(f / w, f / h)
            shader.setLocalMatrix(matrix)
            paint.shader = shader
            val half = f / 2.0f
            canvas.drawCircle(half, half, half, paint)
            return out
        }

        fun circleFitIcon(drawable: Drawable?, size: Int): Bitmap? {
            if (drawable == null || size <= 0) return null
            try {
                val src = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(src)
                drawable.setBounds(0, 0, size, size)
                drawable.draw(canvas)
                val px = IntArray(size * size)
                src.getPixels(px, 0, size, 0, 0, size, size)
                // Above 128 px, only every second row and column is sampled, so a box edge can be
                // missed by one pixel.
                val step = if (size > 128) 2 else 1
                // 求 alpha > 32 的像素包围盒
                var top = size
                var right = -1
                var bottom = -1
                var left = top
                for (y in 0 until size step step) {
                    val row = y * size
                    for (x in 0 until size step step) {
                        // The top byte of an ARGB pixel is alpha, so pixels with alpha of 32 or
                        // less count as empty and faint halos do not widen the box.
                        if ((px[row + x] ushr 24) > 32) {
                            if (x < left) left = x
                            if (x > right) right = x
                            if (y < top) top = y
                            if (y > bottom) bottom = y
                        }
                    }
                }
                // right stays -1 only when no pixel passed the alpha test, which means a fully
                // transparent drawable.
                if (right >= 0 && bottom >= 0) {
                    val bw = right - left + 1
                    val bh = bottom - top + 1
                    val f = size.toFloat()
                    // The longer side of the box is scaled to 108% of the diameter, so the circle
                    // crops slightly into the content. Example: size 96 and box 80x64 give
                    // 1.08*96/80 ≈ 1.296.
                    val scale = 1.08f * f / Math.max(bw, bh)
                    val half = f / 2.0f
                    val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                    val c = Canvas(out)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    val mode = Shader.TileMode.CLAMP
                    val shader = BitmapShader(src, mode, mode)
                    val matrix = Matrix()
                    matrix.setScale(scale, scale)
                    // After scaling, the centre of the box is moved onto the centre of the circle.
                    matrix.postTranslate(half - (left + right) / 2.0f * scale, half - (top + bottom) / 2.0f * scale)
                    shader.setLocalMatrix(matrix)
                    paint.shader = shader
                    c.drawCircle(half, half, half, paint)
                    // Returns null when opaque() reports fewer than 4 for the cropped circle.
                    if (opaque(out) < 4) return null
                    SLog.v("circleFitIcon: ok size=$size bb=${bw}x$bh scale=$scale")
                    return out
                }
                SLog.v("circleFitIcon: 全透明 size=$size")
                return null
            } catch (t: Throwable) {
                SLog.e("circleFitIcon 异常", t)
                return null
            }
        }

        // 去掉开头 [..] 标记和 "发信人: " 前缀
        fun clean(s: String?): String? {
            var r: String? = null
            if (s != null) {
                try {
                    var t = s.trim()
                    if (t.isNotEmpty() && t[0] == '[') {
                        val i = t.indexOf(']')
                        // The leading tag is dropped only when its closing bracket is at index
                        // 1..20.
                        if (i in 1..20) t = t.substring(i + 1).trim()
                    }
                    // The ASCII ": " is tried first and the full-width colon second. The
                    // full-width colon skips only one char. Example: "Ann: hi" becomes "hi".
                    t = cut2(t, t.indexOf(": "), 2) ?: cut2(t, t.indexOf("："), 1) ?: t
                    r = if (t.isEmpty()) null else t
                } catch (e: Throwable) {
                    return s
                }
            }
            // If the result is empty, the original untrimmed s is returned instead.
            return r ?: s
        }

        // 同 clean，但发信人不在标题里时保留 "发信人: "
        fun cleanWithTitle(s: String?, title: String?): String? {
            if (s == null) return null
            try {
                var t = s.trim()
                if (t.isNotEmpty() && t[0] == '[') {
                    val i = t.indexOf(']')
                    if (i in 1..20) t = t.substring(i + 1).trim()
                }
                var i = t.indexOf(": ")
                val sep: Int
                // The ASCII ": " wins even when a full-width colon appears earlier.
                if (i < 0) {
                    i = t.indexOf("：")
                    sep = 1
                } else {
                    sep = 2
                }
                if (i in 1..12) {
                    val sender = t.substring(0, i).trim()
                    if (sender.length in 1..12) {
                        // The prefix is kept only for a plausible name (not all digits, no slash
                        // or space) that is absent from a non-empty title. Otherwise it is
                        // stripped.
                        if (!Pattern.compile("[0-9]+").matcher(sender).matches() && !sender.contains("/") && !sender.contains(" ")
                                && title != null && title.isNotEmpty() && !title.contains(sender)) {
                            SLog.i("Sug: 保留发信人 $sender title=$title")
                            return t
                        }
                    }
                    val rest = t.substring(Math.min(t.length, i + sep)).trim()
                    // If nothing follows the separator, the prefixed text is kept.
                    if (rest.isNotEmpty()) t = rest
                }
                if (t.isNotEmpty()) return t
            } catch (e: Throwable) {}
            return s
        }

        fun cloneBadge(src: Bitmap?, size: Int): Bitmap? {
            // Invalid input returns src itself rather than null.
            if (src == null || size <= 0) return src
            return try {
                val config = Bitmap.Config.ARGB_8888
                val out = Bitmap.createBitmap(size, size, config)
                val canvas = Canvas(out)
                canvas.drawBitmap(src, 0.0f, 0.0f, null)
                var bs = size * 46 / 100
                if (bs < 8) bs = 8
                val badge = Bitmap.createBitmap(bs, bs, config)
                val bc = Canvas(badge)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = -1722953
                val f = bs.toFloat()
                val half = f / 2.0f
                bc.drawCircle(half, half, half, paint)
                val text = Paint(Paint.ANTI_ALIAS_FLAG)
                text.color = -1
                text.textSize = f * 0.6f
                text.textAlign = Paint.Align.CENTER
                text.isFakeBoldText = true
                val fm = text.fontMetrics
                // The baseline is offset by the ascent/descent midpoint so the glyph is centred
                // vertically.
                bc.drawText("分", half, half - (fm.ascent + fm.descent) / 2.0f, text)
                // The badge sits 2% in from the bottom-right corner. Example: size 100 gives bs 46
                // drawn at 52,52.
                val pos = (size - bs - size * 2 / 100).toFloat()
                canvas.drawBitmap(badge, pos, pos, null)
                out
            } catch (t: Throwable) {
                src
            }
        }

        fun cloneBitmap(drawable: Drawable?, size: Int, usr: Int, round: Boolean, left: Boolean, dark: Boolean): Bitmap? {
            if (drawable == null || size <= 0) return null
            return try {
                val d = if (dark) Dark.icon(drawable) else drawable
                val bitmap = (if (round) circleFitIcon(d, size) else drawableToBitmap(d, size)) ?: return null
                // The system badge is preferred, and the drawn number is used only when it cannot
                // be obtained.
                val nativeBadged = badgeWithNative(bitmap, size, usr, left)
                if (nativeBadged != null) return nativeBadged
                var idx = cloneIndexOf(null, usr)
                // Users outside the clone range are drawn as #1 rather than left without a number.
                if (idx <= 0) idx = 1
                val numbered = numBadge(bitmap, size, idx, left)
                SLog.i("clone: 系统角标取不到 → 自绘数字 #$idx u=$usr")
                numbered ?: bitmap
            } catch (t: Throwable) {
                SLog.e("clone: cloneBitmap 异常", t)
                null
            }
        }

        fun cloneIconCircle(pkg: String, usr: Int, size: Int, left: Boolean, dark: Boolean): Bitmap? {
            try {
                val context = Cfg.sysContext() ?: return null
                val apps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps
                val handle: UserHandle? = FrameworkExt.userHandleOf(usr)
                var icon: Drawable? = null
                if (apps != null && handle != null) {
                    // Uses the first launcher activity's icon for that user at the display
                    // density.
                    val activityList: List<LauncherActivityInfo>? = apps.getActivityList(pkg, handle)
                    if (activityList != null && activityList.isNotEmpty()) {
                        icon = activityList[0].getIcon(context.resources.displayMetrics.densityDpi)
                    }
                }
                // Falls back to the package's application icon when no launcher icon was found.
                return cloneBitmap(icon ?: context.packageManager.getApplicationIcon(pkg), size, usr, true, left, dark)
            } catch (t: Throwable) {
                SLog.e("clone: cloneIconCircle 异常", t)
                return null
            }
        }

        // 用户 995..999 对应分身序号 5..1，其余为 0
        fun cloneIndexOf(s: String?, usr: Int): Int {
            if (usr <= 0) return 0
            var u = usr
            // Ids of 100000 and above are divided down first, so 99900000 is treated like 999.
            if (u >= 100000) u /= 100000
            val d = 999 - u
            // Example: 997 gives d 2 and index 3, while 994 gives d 5 and index 0.
            return if (d in 0..4) 1000 - u else 0
        }

        fun cut2(s: String?, at: Int, skip: Int): String? {
            // at must be in 1..13, so a sender that is empty or too long is never cut. When start
            // equals the length, the rest is empty and null is returned.
            if (s != null && at in 1..13) {
                val start = at + skip
                try {
                    if (s.length >= start) {
                        val r = s.substring(start).trim()
                        if (r.isNotEmpty()) return r
                    }
                } catch (t: Throwable) {}
            }
            return null
        }

        fun delayInit() {
            try {
                // The log is capped before the background thread starts.
                capLog()
                Thread(BootDelayTask()).start()
            } catch (t: Throwable) {}
        }

        fun desktopSettled(): Boolean {
            return try {
                if (!onDesktop()) return false
                val sh = SystemClock.uptimeMillis()
                val lo = lastAppObs
                // lastAppObs is compared with uptimeMillis, so it must be stored on that same
                // clock. The desktop counts as settled when no app was seen, or when the last one
                // was seen at least 1200 ms ago.
                lo == 0L || (sh - lo >= 1200L)
            } catch (t: Throwable) { false }
        }

        fun dismiss() {
            try {
                val k = kind
                // Bub is hidden only for kinds 0 and 2.
                if (k == 0 || k == 2) Bub.hide()
            } catch (t: Throwable) {}
            if (SLog.dbgOn()) {
                SLog.e("Sug: dismiss 调用栈", Throwable("dismiss"))
            }
            try {
                removeAllWinViews()
            } catch (t: Throwable) {}
            // State is reset only after the window views are removed, and kind always returns to
            // 0.
            cancelTimer()
            view = null
            shown = false
            kind = 0
        }

        fun drawableToBitmap(drawable: Drawable?, size: Int): Bitmap? {
            return try {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // A null drawable or a non-positive size throws, and the catch reports it as null.
                drawable!!.setBounds(0, 0, size, size)
                drawable.draw(canvas)
                bitmap
            } catch (t: Throwable) {
                null
            }
        }

        fun dropView(v: View?) {
            if (v == null) return
            try {
                // Removal failures are ignored so that the bookkeeping below still runs.
                wm?.removeViewImmediate(v)
            } catch (t: Throwable) {}
            try {
                winViews.remove(v)
            } catch (t: Throwable) {}
            // Identity checks clear only the slot that holds this exact view.
            if (v === banner) banner = null
            if (v === hintV) hintV = null
            if (v === view) {
                view = null
                shown = false
                kind = 0
            }
        }

        /**
         * Adaptive icons go through iconAda() first, and any throw there returns null rather than
         * falling back.
         */
        fun iconOf(drawable: Drawable, size: Int): Bitmap? {
            try {
                if (drawable is AdaptiveIconDrawable) {
                    val ada = iconAda(drawable, size)
                    if (ada != null) {
                        return ada
                    }
                }
            } catch (e: Throwable) {
                return null
            }
            var bitmap = drawableToBitmap(drawable, size)
            val opaque = opaque(bitmap)
            // 不透明像素过少时改用另一种方式取图标
            if (opaque < 8) {
                val alt = iconBmp(drawable, size)
                if (alt != null) {
                    bitmap = alt
                }
            }
            SLog.i("Sug: icon o=" + opaque + " size=" + size)
            return bitmap
        }

        // 裁出图标内容区域并画成圆形
        // 自适应图标：背景层与前景层各比可见区大 1/2（四周多 1/4），画满 size
        fun iconAda(d: AdaptiveIconDrawable, size: Int): Bitmap? {
            val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            val pad = size / 4
            for (layer in arrayOf(d.background, d.foreground)) {
                if (layer == null) continue
                layer.setBounds(-pad, -pad, size + pad, size + pad)
                layer.draw(canvas)
            }
            // A fully transparent result falls back to the plain drawing in iconOf.
            return if (opaque(out) > 0) out else null
        }

        // 另一种取法：位图直接缩放，其它按固有尺寸画好再缩放
        fun iconBmp(d: Drawable, size: Int): Bitmap? {
            return try {
                if (d is BitmapDrawable && d.bitmap != null) {
                    Bitmap.createScaledBitmap(d.bitmap, size, size, true)
                } else {
                    val w = if (d.intrinsicWidth > 0) d.intrinsicWidth else size
                    val h = if (d.intrinsicHeight > 0) d.intrinsicHeight else size
                    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    d.setBounds(0, 0, w, h)
                    d.draw(Canvas(b))
                    Bitmap.createScaledBitmap(b, size, size, true)
                }
            } catch (t: Throwable) {
                null
            }
        }

        fun iconRound(bitmap: Bitmap?, size: Int): Bitmap? {
            if (bitmap == null) return null
            var width = 0
            var height = 0
            try {
                width = bitmap.width
                height = bitmap.height
                if (width <= 0 || height <= 0) {
                    return null
                }
            } catch (e: Throwable) {
                return null
            }
            val left: Int
            val top: Int
            if (!scan(bitmap)) {
                left = 0
                top = 0
            } else {
                left = bbX1
                top = bbY1
                // scan() stores inclusive bounds in the shared bbX1..bbY2 fields, hence the +1;
                // when it fails, the whole bitmap is used from 0,0.
                width = bbX2 - left + 1
                height = bbY2 - top + 1
            }
            val f = size.toFloat()
            // Scales the longer side of the content box to 108% of the diameter, so the content
            // slightly overfills the circle and its edges are clipped. A 80x90 box at size 96
            // gives 1.08*96/90 ≈ 1.152.
            val scale = 1.08f * f / Math.max(width, height)
            val half = f / 2.0f
            val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            // Maps the content box's centre onto the circle's centre; with left=10 and width=80
            // the centre x of 50 lands on half (48 when size is 96).
            matrix.postTranslate(half - (width / 2.0f + left) * scale, half - (height / 2.0f + top) * scale)
            shader.setLocalMatrix(matrix)
            paint.shader = shader
            canvas.drawCircle(half, half, half, paint)
            return out
        }

        /**
         * Closes the fan menu, then either leaves a merged-notification bubble alone or hides the
         * bubble and remembers its kind so imeGone() can show it again.
         */
        fun imeCame() {
            try {
                if (FlyFanH.alive() || FlyState.open()) {
                    SLog.i("Sug: 输入法弹出 → 收扇形菜单")
                    postMain(ImeCameTask())
                }
                if (Bub.ignoreImeFor(kind)) {
                    SLog.i("Sug: 键盘弹出（合并通知气泡 → 不动气泡）")
                    return
                }
                if (shown) {
                    pendKind = kind
                    pendOn = true
                    // Cleared before hiding so that imeGone() takes the pending branch instead of
                    // restarting the hide timer.
                    shown = false
                    postMain(DismissTask())
                    SLog.i("Sug: 输入法弹出 → 气泡先收起(收起后重显示)")
                }
            } catch (e: Throwable) {
            }
        }

        /**
         * A pending bubble is re-shown with the kind saved when the keyboard appeared. Otherwise a
         * still-visible bubble gets a fresh 5 s hide timer, except kind 1, which gets no timer.
         */
        fun imeGone() {
            try {
                if (!pendOn) {
                    if (shown) {
                        val handler = main
                        if (handler != null) {
                            // Cancels any earlier hide so only one delayed HideRun is ever queued.
                            cancelTimer()
                            if (kind != 1) {
                                val task = DismissTask()
                                timer = task
                                handler.postDelayed(task, 5000L)
                            }
                            SLog.k("Sug: 输入法收起 -> 气泡重新计时显示")
                            return
                        }
                    }
                } else {
                    pendOn = false
                    postMain(ShowTask(pendKind))
                    SLog.k("Sug: 输入法收起 -> 主线程补显示挂起的气泡")
                }
            } catch (e: Throwable) {
            }
        }

        fun imeUp(): Boolean {
            var up = false
            try {
                if (imeVis > 0) {
                    up = true
                }
            } catch (e: Throwable) {
            }
            return up
        }

        fun infoOn(): Boolean {
            try {
                if (Cfg.sugInfoAppOn(pkg.toString())) {
                    return true
                }
                infoLog("Sug: 信息气泡已关 pkg=", pkg.toString())
                return false
            } catch (e: Throwable) {
                // Errors default to showing the info bubble. A null pkg is checked as the string
                // "null".
                return true
            }
        }

        /**
         * Runs again on each call until ctx is set; once ctx is set it does nothing. The receivers
         * and torch callback are therefore registered at most once.
         */
        fun init() {
            if (!tried || ctx == null) {
                SLog.i("Sug: init 进入")
                tried = true
                if (ctx == null) {
                    var context: Context? = try {
                        Rt.ctx()
                    } catch (e: Throwable) {
                        SLog.e("Sug: init异常", e)
                        // An exception from Rt.ctx() aborts the call without trying
                        // Cfg.sysContext(); ctx stays null, so the next call retries.
                        return
                    }
                    if (context == null) {
                        context = Cfg.sysContext()
                    }
                    if (context == null) {
                        SLog.i("Sug: 无上下文(跳过)")
                        return
                    }
                    ctx = context
                    FlyS.syncWith(context)
                    hookInstall()
                    val handler = Hooks.main()
                    main = handler
                    wm = context.getSystemService("window") as WindowManager?
                    var camera = context.getSystemService("camera") as CameraManager?
                    cam = camera
                    // The screen-off and package-added receivers, the tick and the audio and
                    // Bluetooth hooks are all set up only when the camera service exists.
                    if (camera != null) {
                        txt = "\ud83d\ude1b"
                        startTick()
                        context.registerReceiver(ScreenOffReceiver(), IntentFilter("android.intent.action.SCREEN_OFF"))
                        val pk = InstallReceiver()
                        val filter = IntentFilter("android.intent.action.PACKAGE_ADDED")
                        filter.addDataScheme("package")
                        context.registerReceiver(pk, filter)
                        guardBt()
                        regAudio()
                        camera = cam
                    }
                    // ctx is already set at this point, so a missing camera service is never
                    // retried by later calls.
                    if (camera == null) {
                        SLog.i("Sug: camera 服务为空")
                        return
                    }
                    camera.registerTorchCallback(TorchListener(), handler)
                    SLog.i("Sug: 初始化完成(手电筒监听已注册)")
                    return
                }
            }
        }

        // 注册音频设备回调时系统会把已连着的设备补报一遍：先挡 3 秒，开机前就连着的蓝牙不弹气泡
        fun guardBt() {
            btGuard = System.currentTimeMillis() + 3000L
        }

        /**
         * Sug 自己的系统钩子，init 拿到 ctx 后装一次：通知发布 → 消息气泡，剪贴板 → 链接/口令气泡，
         * 输入法显隐 → 气泡让位。
         */
        fun hookInstall() {
            val cl = Hooks.CL
            try {
                val nms = Rt.cls(cl, "com.android.server.notification.NotificationManagerService")
                var n = 0
                nms?.declaredMethods?.filter { it.name == "enqueueNotificationInternal" }?.forEach { m ->
                    if (XBridge.hookMethod(m, XMH.after { onPosted(it.args) }) != null) n++
                }
                SLog.i("Sug: 通知发布钩子 n=$n")
            } catch (t: Throwable) {
                SLog.e("Sug: 挂通知钩子失败", t)
            }
            try {
                val cs = Rt.cls(cl, "com.android.server.clipboard.ClipboardService\$ClipboardImpl")
                var n = 0
                cs?.declaredMethods?.filter { it.name == "setPrimaryClip" || it.name == "setPrimaryClipAsPackage" }?.forEach { m ->
                    if (XBridge.hookMethod(m, XMH.after { onClipSet(it.args) }) != null) n++
                }
                SLog.i("Sug: 剪贴板钩子 n=$n")
            } catch (t: Throwable) {
                SLog.e("Sug: 挂剪贴板钩子失败", t)
            }
            try {
                var n = 0
                for (cn in arrayOf("com.android.server.inputmethod.InputMethodManagerService",
                        "com.android.server.inputmethod.InputMethodManagerService\$InputMethodPrivilegedOperationsImpl")) {
                    Rt.cls(cl, cn)?.declaredMethods?.filter { it.name.startsWith("setImeWindowStatus") }?.forEach { m ->
                        if (XBridge.hookMethod(m, XMH.after { onImeStatus(it.args) }) != null) n++
                    }
                }
                SLog.i("Sug: 输入法钩子 n=$n")
            } catch (t: Throwable) {
                SLog.e("Sug: 挂输入法钩子失败", t)
            }
        }

        /**
         * enqueueNotificationInternal(pkg, opPkg, callingUid, callingPid, tag, id, notification,
         * userId, ...)：点开用的 PendingIntent 和会话在这里记下，再交主线程处理。
         */
        private fun onPosted(a: Array<Any?>) {
            val n = a.firstOrNull { it is Notification } as? Notification ?: return
            val p = a.getOrNull(0) as? String ?: return
            val callingUid = (a.getOrNull(2) as? Number)?.toInt() ?: 0
            val user = (a.getOrNull(a.indexOf(n) + 1) as? Number)?.toInt() ?: (callingUid / 100000)
            val h = main ?: return
            h.post {
                try { NotifContacts.onNotify(p, n, user) } catch (t: Throwable) {}
                val i = FrameworkExt.pendingIntentGetIntent(n.contentIntent)
                pi = n.contentIntent
                ni = i
                chatUser = i?.getStringExtra("Chat_User")
                qqUin = i?.extras?.get("key_peerUin")?.toString()
                qqType = i?.extras?.get("key_chat_type")?.toString()
                // The calling uid is the app's, used for the notification app-op and the user.
                onNotify(p, n, callingUid, callingUid)
            }
        }

        private fun onClipSet(a: Array<Any?>) {
            val clip = a.firstOrNull { it is ClipData } as? ClipData ?: return
            val text = (if (clip.itemCount > 0) clip.getItemAt(0).text else null)?.toString() ?: return
            if (text.isBlank()) return
            main?.post { onClip(text) }
        }

        // vis 第 2 位是 IME_VISIBLE；只在显隐变化时通知气泡与白条
        private fun onImeStatus(a: Array<Any?>) {
            val vis = a.firstOrNull { it is Int } as? Int ?: return
            val up = (vis and 2) != 0
            if (up == (imeVis > 0)) return
            imeVis = if (up) 1 else 0
            if (up) imeCame() else imeGone()
            try { HandBar.onImeChanged(up) } catch (t: Throwable) {}
        }

        fun install(pkgName: String?) {
            val context = try {
                SLog.i("Inst: install " + pkgName)
                ctx
            } catch (e: Throwable) {
                SLog.e("Inst: install 异常", e)
                return
            }
            if (context != null) {
                val packageManager = context.packageManager
                // pkgName must be non-null here. Only packages with a launcher activity get an
                // install bubble, with a 96 dp round icon.
                if (packageManager.getLaunchIntentForPackage(pkgName!!) != null) {
                    try {
                        val applicationIcon = packageManager.getApplicationIcon(pkgName)
                        val dp = Ui.dp(context, 96)
                        val bitmap = iconRound(iconOf(applicationIcon, dp), dp)
                        SLog.i("Inst: 新应用气泡 " + pkgName)
                        showInstall(pkgName, bitmap)
                    } catch (e: Throwable) {
                    }
                }
            }
        }

        fun installSoon(pkgName: String?) {
            val handler = try {
                SLog.i("Inst: installSoon")
                main
            } catch (e: Throwable) {
                SLog.e("Inst: installSoon 异常", e)
                return
            }
            if (handler != null) {
                // Posting with delay 0 runs IP after the current main-thread message. A null
                // pkgName throws from requireNonNull, and nothing is posted when main is null.
                handler.postDelayed(InstallTask(Objects.requireNonNull<String>(pkgName)), 0L)
            }
        }

        fun isCall(notification: Notification?): Boolean {
            var call = false
            if (notification != null) {
                try {
                    val category = notification.category
                    if (category != null && "call" == category) {
                        call = true
                    }
                } catch (e: Throwable) {
                }
            }
            return call
        }

        fun isChatPage(className: String?): Boolean {
            if (className != null) {
                // Locale.ROOT keeps the lowercasing independent of the device locale.
                val lower = className.lowercase(Locale.ROOT)
                if (lower.contains("chatting") || lower.contains("chatactivity") || lower.contains("chatscreen")) {
                    return true
                }
            }
            return false
        }

        // 游戏到前台：记下包名；开了屏蔽建议气泡就收掉当前气泡
        fun gameStart(p: String?) {
            gameOn = true
            gameFgPkg = p
            SLog.i("Sug: 游戏模式开始 pkg=$p")
            if (Cfg.gameBlockSug() && shown) dismiss()
        }

        fun gameStop() {
            if (gameOn) SLog.i("Sug: 游戏模式结束 pkg=$gameFgPkg")
            gameOn = false
            gameFgPkg = null
        }

        private fun gameDbg(blk: Boolean, fg: Boolean) {
            SLog.r("game", "Sug: 游戏屏蔽=$blk 游戏在前台=$fg pkg=$gameFgPkg", 2000L)
        }

        fun isGameFg(): Boolean {
            return try {
                gameOn
            } catch (e: Throwable) {
                false
            }
        }

        // 当前默认桌面的包名；没设默认桌面时系统给的是选择器（android），当作不知道
        fun homePkg(): String? {
            return try {
                val c = ctx ?: Cfg.sysContext() ?: return null
                val i = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                val p = c.packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
                if (p == "android") null else p
            } catch (t: Throwable) {
                null
            }
        }

        fun isHomePkg(pkgName: String?): Boolean {
            if (pkgName == null) {
                return false
            }
            val home = homePkg()
            if (home != null && pkgName == home) {
                return true
            }
            // Any package whose name contains "launcher" also counts as home, even when it is not
            // the current home app.
            return pkgName.contains("launcher")
        }

        /**
         * State is reset even when the lock was never held.
         */
        fun keepOff() {
            val wakeLock = try {
                keepWL
            } catch (e: Throwable) {
                return
            }
            if (wakeLock != null && wakeLock.isHeld) {
                wakeLock.release()
            }
            keepActive = false
            keepSrc = 0
            keepPkg = null
            SLog.i("Sug: 应用内常亮已结束")
        }

        // 来源相同且不是应用内常亮时视为旧的常亮
        fun keepOld(src: Int, current: Int): Boolean {
            return src != 2 && src == current
        }

        /**
         * Does nothing while keepActive is true. The wake lock is created once and is not
         * reference counted, so a single release() in keepOff() undoes any number of acquire()
         * calls.
         */
        fun keepOn() {
            try {
                if (!keepActive) {
                    val context = ctx
                    if (context != null) {
                        val powerManager = context.getSystemService("power") as PowerManager?
                        if (powerManager != null) {
                            if (keepWL == null) {
                                val created = powerManager.newWakeLock(10, "wiz:sug")
                                keepWL = created
                                created.setReferenceCounted(false)
                            }
                            val wakeLock = keepWL!!
                            // Acquired with no timeout; it stays held until keepOff() releases it.
                            wakeLock.acquire()
                            keepActive = true
                            SLog.i("Sug: 屏幕常亮已开启")
                        }
                    }
                }
                return
            } catch (e: Throwable) {
                SLog.e("Sug: 常亮异常", e)
                return
            }
        }

        /**
         * keepSrc and keepPkg are set before keepOn(), so they change even when the screen is
         * already being kept on. Source 0 lasts until screen off; source 2 is tied to the current
         * foreground package.
         */
        fun keepOnBy() {
            try {
                if (Cfg.sugKeep()) {
                    keepSrc = 0
                    keepPkg = null
                    SLog.i("SugK 全局常亮开始(直到息屏)")
                    keepOn()
                    return
                }
                keepSrc = 2
                keepPkg = fgPkg()
                SLog.i("SugK 应用内常亮开始")
                keepOn()
                showHint()
            } catch (e: Throwable) {
            }
        }

        /**
         * lastAt is updated even when pkgName is null. A missing ctx is recovered in order:
         * init(), Ctx.get(), then Cfg.sysContext().
         */
        fun launch(pkgName: String?) {
            try {
                lastAt = SystemClock.uptimeMillis()
            } catch (e: Throwable) {
            }
            if (pkgName != null) {
                try {
                    SLog.i("Launch[b" + Diag.BUILD + "]: " + pkgName)
                    var context = ctx
                    if (context == null) {
                        SLog.i("Launch: ctx null，尝试补取")
                        try {
                            init()
                        } catch (e: Throwable) {
                        }
                        context = ctx
                        if (context == null) {
                            context = Ctx.get()
                        }
                        if (context == null) {
                            context = Cfg.sysContext()
                        }
                        if (context != null) {
                            ctx = context
                        }
                    }
                    if (context == null) {
                        SLog.i("Launch: 仍无 ctx，放弃打开 " + pkgName)
                    } else {
                        // Order for com.tencent.mm: open as the notification's user, then the
                        // PendingIntent in a small window when there is no notification intent,
                        // then the notification intent unless it targets a Chatting class, then a
                        // chat intent. Only after all of these fails does it fall through to
                        // launchTail(null, pkgName).
                        if ("com.tencent.mm" == pkgName) {
                            val notifUserId = notifUserId()
                            if (notifUserId > 0) {
                                val userIntent = ni
                                if (userIntent != null && zoomOpenAs(userIntent, notifUserId)) {
                                    return
                                }
                                if (openAsUser()) {
                                    SLog.i("Launch: 分身微信 -> 全屏兜底打开")
                                    return
                                }
                            }
                            if (ni == null && pi != null && piSendZoom()) {
                                SLog.i("Launch: 用通知 PendingIntent 小窗打开")
                                return
                            }
                            val notifIntent = ni
                            if (notifIntent != null) {
                                val component = notifIntent.component
                                if (component != null) {
                                    val className = component.className
                                    if (!className.contains("Chatting") && zoomOpen(notifIntent)) {
                                        SLog.i("Launch: 主微信 -> 原始 Intent")
                                        return
                                    }
                                }
                            }
                            val user = chatUser
                            noteChatId("com.tencent.mm", user)
                            if (user != null) {
                                // chatUser is consumed here, so a later launch cannot reopen the
                                // same chat. If no chat intent can be built, it returns without
                                // the generic fallback.
                                chatUser = null
                                val chat = chatIntent(user)
                                if (chat == null) {
                                    SLog.i("Launch: no intent")
                                    return
                                }
                                launchTail(chat, pkgName)
                                return
                            }
                        }
                        // Only kind 2 bubbles for this package try the notification intent or the
                        // chat URI; chat_type is "group" when qqType is "2", otherwise "wpa".
                        if ("com.tencent.mobileqq" == pkgName && kind == 2) {
                            val notifIntent = ni
                            if (notifIntent != null) {
                                if (zoomOpen(notifIntent) || piBoundsSend()) {
                                    return
                                }
                            } else if (qqUin != null && qqType != null) {
                                if (piBoundsSend()) {
                                    return
                                }
                            } else {
                                val view = Intent("android.intent.action.VIEW")
                                view.data = Uri.parse("mqqwpa://im/chat?chat_type="
                                        + (if ("2" == qqType) "group" else "wpa") + "&uin=" + qqUin
                                        + "&version=1&src_type=web")
                                view.setPackage(pkgName)
                                if (zoomOpen(view) || piBoundsSend()) {
                                    return
                                }
                            }
                        }
                        launchTail(null, pkgName)
                    }
                } catch (e: Throwable) {
                    SLog.e("Sug: 打开异常", e)
                    return
                }
            }
        }

        /**
         * Uses Cfg.sysContext() rather than ctx. Unlike launch(), it leaves chatUser in place. It
         * returns true once the start call returns without throwing.
         */
        fun launchFull(pkgName: String?): Boolean {
            if (pkgName != null) {
                try {
                    val context = Cfg.sysContext()
                    if (context != null) {
                        var intent: Intent? = null
                        if ("com.tencent.mm" == pkgName) {
                            val user = chatUser
                            if (user != null) {
                                intent = chatIntent(user)
                            }
                        }
                        if (intent == null) {
                            intent = context.packageManager.getLaunchIntentForPackage(pkgName)
                        }
                        if (intent != null) {
                            // NEW_TASK is needed because the start comes from a non-activity
                            // context.
                            intent.addFlags(268435456)
                            val notifUserId = notifUserId()
                            if (notifUserId == 0) {
                                context.startActivity(intent)
                            } else {
                                FrameworkExt.startActivityAsUser(context, intent,
                                        FrameworkExt.userHandleOf(notifUserId))
                            }
                            SLog.k("Fire: 全屏兜底启动(pkg 启动 intent)")
                            return true
                        }
                    }
                } catch (e: Throwable) {
                    SLog.e("Launch: full fallback failed", e)
                }
            }
            return false
        }

        /**
         * Intent choice: the given intent first, then lurl as a VIEW intent limited to pkgName,
         * then the package's launch intent.
         */
        fun launchTail(intent: Intent?, pkgName: String?) {
            try {
                init()
                val context = Cfg.sysContext()
                if (context == null) {
                    SLog.i("Launch: 无 ctx，放弃 " + pkgName)
                    return
                }
                var target = intent
                if (target == null) {
                    val url = lurl
                    // lurl is cleared before use, so a link opens at most once.
                    lurl = null
                    if (url != null) {
                        val view = Intent("android.intent.action.VIEW")
                        view.data = Uri.parse(url)
                        view.setPackage(pkgName)
                        target = view
                    } else {
                        target = context.packageManager.getLaunchIntentForPackage(pkgName!!)
                    }
                }
                if (target == null) {
                    SLog.i("Launch: no intent")
                    return
                }
                target.addFlags(268435456)
                target.addFlags(32)
                SLog.i("Launch: intent=" + target)
                val notifUserId = notifUserId()
                val launchIntent: Intent = target
                // The start is handed to ZoomGate. When its turn comes it opens as a small window,
                // and ZoomFallbackTask starts it normally (as that user) if none came up.
                ZoomGate.request(pkgName, notifUserId, LaunchTailOpener(launchIntent, pkgName!!, notifUserId))
                return
            } catch (e: Throwable) {
                SLog.e("Sug: launchTail 异常", e)
                return
            }
        }

        fun lg(message: String?, value: Int) {
            try {
                SLog.i(message + value)
            } catch (e: Throwable) {
            }
        }

        // 同一应用 8 秒内重复的链接打开
        fun linkDup(pkgName: String?): Boolean {
            var dup = false
            val guardPkg = try {
                linkGuardPkg
            } catch (e: Throwable) {
                return dup
            }
            // A repeat link for the same package within 8000 ms counts as a duplicate; at 5 s it
            // is, at 9 s it is not.
            if (guardPkg != null && guardPkg == pkgName && System.currentTimeMillis() - linkGuardAt < 8000L) {
                dup = true
            }
            return dup
        }

        fun lockNow(): Boolean {
            var locked = false
            val context = try {
                ctx ?: return locked
            } catch (e: Throwable) {
                return locked
            }
            val systemService = context.getSystemService("keyguard")
            if (systemService is KeyguardManager) {
                // Returns false when ctx is null or the keyguard service is unavailable.
                locked = systemService.isKeyguardLocked
            }
            return locked
        }

        fun mapPkg(notifId: String): String? {
            return LinkMap.pkgOf(notifId)
        }

        // 气泡文字：按 text > bigText > subText > title 取通知文字
        fun msgOf(n: Notification?): String? {
            var rawText: String? = null
            if (n != null) {
                try {
                    val e = n.extras
                    if (e != null) {
                        val text = e.getCharSequence(Notification.EXTRA_TEXT)
                        val big = e.getCharSequence(Notification.EXTRA_BIG_TEXT)
                        val sub = e.getCharSequence(Notification.EXTRA_SUB_TEXT)
                        val title = e.getCharSequence(Notification.EXTRA_TITLE)
                        SLog.i("Sug: keys text=" + text + " big=" + big + " sub=" + sub + " title=" + title)
                        rawText = when {
                            text != null -> text.toString()
                            big != null -> big.toString()
                            sub != null -> sub.toString()
                            title != null -> title.toString()
                            else -> null
                        }
                    }
                } catch (e: Throwable) {
                    return null
                }
            }
            // The title is read again outside the try, so that cleanWithTitle() and senderOf()
            // still get it.
            val title = n?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
            val clean = cleanWithTitle(rawText, title)

            // 群聊："发信人: 正文"
            try {
                val who = senderOf(n, title, clean)
                // The "sender: text" form is used only when a sender is found and the cleaned text
                // is non-empty; otherwise the cleaned text is returned alone.
                if (who != null && clean != null && clean.length > 0) {
                    SLog.i("Sug: 群聊发信人=" + who + " title=" + title)
                    return who + ": " + clean
                }
            } catch (e: Throwable) {
            }
            return clean
        }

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
            if (BuildConfig.APPLICATION_ID.equals(pkg)) return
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
                            if (h == null) show(3) else h.post(ShowMode3Task())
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
                    win == "android" || win == BuildConfig.APPLICATION_ID || win == "com.android.systemui" -> null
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

        // 文本里第一个 http(s) 链接
        fun extUrl(text: String?): String? {
            if (text == null) return null
            val m = Pattern.compile("https?://[^\\s\"'<>，。；！？、（）()\\[\\]{}]+").matcher(text)
            return if (m.find()) m.group() else null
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

        // 调试时列出通知的类别与 extras 键
        private fun dumpNotif(n: Notification) {
            if (!SLog.dbgOn()) return
            try {
                SLog.v("Sug: notif cat=" + n.category + " keys=" + n.extras?.keySet())
            } catch (t: Throwable) {}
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
                && !dataString.removePrefix("package:").startsWith(BuildConfig.APPLICATION_ID)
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

        // kind:1=手电筒,2=消息气泡,4=链接气泡
        private const val KIND_TORCH = 1
        private const val KIND_MSG = 2
        // 链接气泡
        private const val KIND_LINK = 4

        /**
         * A bubble is only made on an off-to-on transition. Repeated "on" events while already on
         * do nothing. Turning off dismisses only a torch bubble, not other kinds.
         */
        fun onTorch(torchId: String?, torchOn: Boolean) {
            val wasOn: Boolean
            try {
                wasOn = Sug.torchOn
                Sug.torchId = torchId
                Sug.torchOn = torchOn
            } catch (ignored: Throwable) {
                return
            }
            if (!torchOn) {
                cancelTorchFire()
                if (kind == KIND_TORCH) {
                    dismiss()
                    return
                }
            } else if (!wasOn && Cfg.sugTorch()) {
                pkg = null
                kPkg = null
                txt = "\uD83D\uDD26"
                bmp = null
                val c = ctx
                if (c != null) {
                    bmp = circle(torchIcon(Ui.dp(c, 46)), Ui.dp(c, 46))
                }
                val m = main
                if (m != null) {
                    // 延时弹出手电筒气泡
                    cancelTorchFire()
                    val t = TorchFireTask()
                    torchPend = t
                    m.postDelayed(t, 5000L)
                    return
                }
                show(KIND_TORCH)
            }
        }

        /**
         * Checks run in order: switch, idle suppression, foreground shop apps, duplicate link. Any
         * exception, including a failed icon lookup, silently means no bubble.
         */
        fun onWebUrl(url: String) {
            // 全局开关:关则整链接模块静默
            try {
                if (!Cfg.sugWeb()) return
                if (Idle.suppressWebTip(url)) return
                // 淘宝/闲鱼在前台:静默跳过
                val f = fgPkg()
                if ("com.taobao.taobao" == f || "com.taobao.idlefish" == f) return

                // 反查:klink → 目标包名 + icon
                val klinkPkg = mapPkg(url)
                if (klinkPkg != null) if (linkDup(klinkPkg)) {
                    SLog.i("Web: 刚从小窗打开过, 跳过重复气泡")
                    return
                }
                val tPkg = klinkPkg

                if (tPkg != null) {
                    val wctx = ctx ?: return
                    val wPm = wctx.packageManager
                    // Packages without a launch intent are dropped before the icon is loaded.
                    if (wPm.getLaunchIntentForPackage(tPkg) == null) return
                    val wIcon: Drawable = wPm.getApplicationIcon(tPkg)
                    val s = Ui.dp(wctx, 96)
                    val bmp = iconRound(iconOf(wIcon, s), s)
                    SLog.i("Web: 匹配到 $tPkg")
                    showLink(tPkg, url, bmp)
                } else {
                    val host: String = try {
                        // The host is only used for the log. A parse failure logs an empty host.
                        android.net.Uri.parse(url).getHost() ?: ""
                    } catch (ignored: Throwable) {
                        ""
                    }
                    SLog.r("Web", "Web: 未匹配 host=$host", 3000L)
                }
            } catch (ignored: Throwable) {
            }
        }

        // 按 32px 步长采样,统计不透明像素数
        fun opaque(bitmap: Bitmap?): Int {
            var count = 0
            if (bitmap == null) return count
            try {
                val width = bitmap.width
                val height = bitmap.height
                for (y in 0 until height step 32) {
                    for (x in 0 until width step 32) {
                        if (bitmap.getPixel(x, y) ushr 24 > 8) {
                            count++
                        }
                    }
                }
            } catch (ignored: Throwable) {
            }
            return count
        }

        fun openAsUser(): Boolean {
            val i: Intent
            try {
                // The NEW_TASK flag is added to the stored intent itself, so it stays on ni for
                // later sends.
                i = ni ?: return false
            } catch (ignored: Throwable) {
                return false
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val c = ctx ?: return false
            val u = notifUserId()
            // User 0 uses the plain context. Any other user goes through the cross-user start.
            if (u == 0) {
                c.startActivity(i)
                return true
            }
            return openCrossUser(u)
        }

        fun openCrossUser(userId: Int): Boolean {
            var opened = false
            val intent: Intent?
            val c: Context?
            try {
                intent = ni
                c = ctx
            } catch (t: Throwable) {
                SLog.e("Launch: cross-user open failed", t)
                return false
            }
            if (intent != null && c != null) {
                // Not inside the try. An exception here reaches the caller, and opened stays false
                // only when intent or context is null.
                FrameworkExt.startActivityAsUser(c, intent, FrameworkExt.userHandleOf(userId))
                opened = true
            }
            return opened
        }

        /**
         * The two steps are in separate try blocks, so ZFb is still scheduled 1200ms later even if
         * FlyH.go throws.
         */
        fun openZoomNow(intent: Intent, targetPkg: String, mode: Int) {
            try {
                FlyH.go(intent, targetPkg)
                SLog.i("Sug: 已交给 FlyH.go pkg=$targetPkg")
            } catch (t: Throwable) {
                SLog.e("Sug: FlyH.go 异常", t)
            }
            try {
                lastAt = 0L
                val handler = Hooks.main()
                handler?.postDelayed(ZoomFallbackTask(intent, targetPkg), 1200L)
            } catch (t: Throwable) {
                SLog.e("Sug: 调度 ZFb 异常", t)
            }
        }

        // 以屏幕 85% 居中的启动边界发送通知 PendingIntent
        fun piBoundsSend(): Boolean {
            var r = false
            val p: PendingIntent?
            try {
                p = pi
            } catch (t: Throwable) {
                SLog.e("piBoundsSend error", t)
                return false
            }
            if (p != null) {
                val c = ctx
                if (c != null) {
                    val dm = c.getResources().displayMetrics
                    val sw = dm.widthPixels; val sh = dm.heightPixels
                    val w = sw * 85 / 100; val h = sh * 85 / 100
                    val l = (sw - w) / 2; val t = (sh - h) / 2
                    val opts = ActivityOptions.makeBasic()
                    opts.setLaunchBounds(Rect(l, t, l + w, t + h))
                    r = FrameworkExt.pendingIntentSendFull(p, c, 0, null, null, null, null, opts.toBundle())
                    SLog.i("Launch: msg PI bounds sent=" + r)
                }
            }
            return r
        }

        fun piNativeSend(): Boolean {
            var r = false
            val p: PendingIntent
            try {
                p = pi ?: return r
            } catch (ignored: Throwable) {
                return r
            }
            val c = ctx
            if (c != null) {
                r = FrameworkExt.pendingIntentSend(p, c)
                // Cleared after the send so the same PendingIntent is not sent twice by these
                // paths.
                pi = null
                SLog.i("Launch: piNativeSend sent=" + r)
            }
            return r
        }

        fun piSendZoom(): Boolean {
            var r = false
            val p: PendingIntent
            try {
                p = pi ?: return r
            } catch (ignored: Throwable) {
                return r
            }
            val c = ctx
            if (c != null) {
                val opts = ActivityOptions.makeBasic()
                opts.setLaunchDisplayId(0)
                val b = opts.toBundle()
                b.putInt("extra_window_mode", 100)
                b.putInt("android:activity.windowingMode", 100)
                r = FrameworkExt.pendingIntentSendFull(p, c, 0, null, null, null, null, b)
                pi = null
                SLog.i("Launch: piSendZoom sent=" + r)
            }
            return r
        }

        fun postMain(r: Runnable) {

            try {

                Handler(Looper.getMainLooper()).post(r)

            } catch (ignored: Throwable) {
            }
        }

        fun press() {

            try {
                if (prs) {

                    prs = false

                    view?.let { Bar.press(it, false) }

                } else {

                    prs = true

                    view?.let { Bar.press(it, true) }

                }
            } catch (ignored: Throwable) {
            }
        }

        fun recentsOpen(): Boolean {

            return try {

                "1" == Cfg.ggetC(
                    Cfg.sysContext(),
                    "calrira_recents_visible"
                )

            } catch (ignored: Throwable) {

                false

            }
        }

        fun regAudio() {
            val c: Context
            try {
                c = ctx ?: return
            } catch (ignored: Throwable) {
                return
            }
            val am = c.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            if (am != null) {
                am.registerAudioDeviceCallback(BtCb(), main)

                SLog.i("Bt: 蓝牙音频监听已注册")
            }
        }

        /**
         * The list is copied and cleared first, so winViews is empty even if a removal throws.
         * Views are also set GONE, which also happens when wm is null, and ShowTask checks
         * visibility.
         */
        fun removeAllWinViews() {
            val w = wm
            val list = ArrayList(winViews)
            winViews.clear()
            for (v in list) {
                if (w != null) {
                    try {
                        w.removeViewImmediate(v)
                    } catch (ignored: Throwable) {
                    }
                }
                try {
                    v.visibility = View.GONE
                } catch (ignored: Throwable) {
                }
            }
            banner = null
            hintV = null
        }

        fun repostTick(tick: TickTask) {
            val m: Handler?
            try {
                m = main
            } catch (ignored: Throwable) {
                return
            }
            if (m == null) {
                // Marks the tick loop as stopped so it can be restarted later.
                tickOn = false
                return
            }
            // Delay is 2000ms when appKeep is off, otherwise 250ms while dim and 1000ms otherwise.
            m.postDelayed(tick, if (!Cfg.appKeep()) 2000L else if (dim) 250L else 1000L)
        }

        // 同一会话且前台确实在聊天页
        fun sameChat(s: String?): Boolean {
            if (sameChatId(s)) {
                // While Hooks.winOpen() is true, the focused-window check is skipped and a
                // matching id alone counts.
                if (!Hooks.winOpen()) {
                    val info = Hooks.focusedInfo()
                    if (info == null || !info.contains("chatting") && !info.contains("ChatActivity")) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        fun sameChatId(s: String?): Boolean {
            val chat = curChat
            if (chat != null) {
                val cp = curPkg
                if (cp != null && cp == s) {
                    // Only these two packages have a known peer field. Any other package, a null
                    // peer or a null curChat gives false.
                    val peer: String? = if ("com.tencent.mm" == s) {
                        chatUser
                    } else if ("com.tencent.mobileqq" == s) {
                        qqUin
                    } else {
                        return false
                    }
                    if (peer != null) {
                        return peer == chat
                    }
                }
            }
            return false
        }

        // 前台任务：getTasks 从上往下排，取第一个可见的
        private fun fgTask(): Any? {
            val list = taskInfos() ?: return null
            return list.firstOrNull { taskVisible(it) } ?: list.firstOrNull()
        }

        fun fgPkg(): String? = taskPkg(fgTask())

        fun fgActivityClass(): String? = (Rt.get(fgTask(), "topActivity") as? ComponentName)?.className

        // 可见任务里这个包所在的用户；找不到时 -1
        fun fgTaskUser(pkg: String?): Int {
            if (pkg == null) return -1
            try {
                for (ti in taskInfos() ?: return -1) {
                    if (!taskVisible(ti) || taskPkg(ti) != pkg) continue
                    val u = Rt.get(ti, "userId")
                    if (u is Number) return u.toInt()
                }
            } catch (t: Throwable) {}
            return -1
        }

        // 最上面的可见任务是否全屏（WINDOWING_MODE_FULLSCREEN = 1）
        fun fgFull(): Boolean = taskWindowingMode(fgTask()) == 1

        // 桌面和系统界面以外、全屏可见的应用（比如小窗背后的那个）
        fun fgFullAppPkg(): String? {
            try {
                for (ti in taskInfos() ?: return null) {
                    if (!taskVisible(ti) || taskWindowingMode(ti) != 1) continue
                    val p = taskPkg(ti) ?: continue
                    if (!isHomePkg(p) && p != "com.android.systemui") return p
                }
            } catch (t: Throwable) {}
            return null
        }

        // 前台是应用，不是桌面或系统界面
        fun fgApp(): Boolean {
            val p = fgPkg() ?: return false
            return !isHomePkg(p) && p != "com.android.systemui" && p != "android"
        }

        // 焦点窗口：WMS 顶层焦点屏的 mCurrentFocus
        private fun focusedWin(): Any? {
            return try {
                Rt.get(Rt.callNoArg(Rt.get(Hooks.wms(), "mRoot"), "getTopFocusedDisplayContent"), "mCurrentFocus")
            } catch (t: Throwable) {
                null
            }
        }

        fun fgPkgWin(): String? = Rt.callNoArg(focusedWin(), "getOwningPackage") as? String

        // 焦点窗口所属用户；拿不到时 -1
        fun fgUserWin(): Int = (Rt.callNoArg(focusedWin(), "getOwningUid") as? Number)?.let { it.toInt() / 100000 } ?: -1

        fun fgWinTitle(): String? = Rt.callNoArg(focusedWin(), "getWindowTag")?.toString()

        fun fgLog(tag: String) {
            if (!SLog.dbgOn()) return
            SLog.v(tag + ": fg=" + fgPkg() + " win=" + fgPkgWin() + " u=" + fgUserWin() + " full=" + fgFull() + " home=" + homePkg())
        }

        fun sampleFg() {

            try {

                val now = SystemClock.uptimeMillis()

                if (onDesktop()) {

                    // Records uptime of the last desktop or app observation. Exactly one of the
                    // two is updated per call.
                    lastHomeObs = now
                    return

                }

                lastAppObs = now

            } catch (ignored: Throwable) {
            }
        }

        // 以 3px 步长扫描不透明区域,结果写入 bbX1/bbY1/bbX2/bbY2
        fun scan(bitmap: Bitmap): Boolean {
            val width: Int
            val height: Int
            val px: IntArray
            try {
                width = bitmap.width
                height = bitmap.height
                if (width <= 0 || height <= 0) return false
                // Needs width*height ints at once. Allocation failure is caught and treated as no
                // content.
                px = IntArray(width * height)
                bitmap.getPixels(px, 0, width, 0, 0, width, height)
            } catch (ignored: Throwable) {
                return false
            }
            var maxX = -1
            var maxY = -1
            var minX = width
            var minY = height
            for (y in 0 until height step 3) {
                val row = y * width
                for (x in 0 until width step 3) {
                    if (px[row + x] ushr 24 > 32) {
                        if (x < minX) minX = x
                        if (x > maxX) maxX = x
                        if (y < minY) minY = y
                        if (y > maxY) maxY = y
                    }
                }
            }
            if (maxX >= 0) {
                bbX1 = minX
                bbY1 = minY
                bbX2 = maxX
                bbY2 = maxY
                return true
            }
            return false
        }

        fun setBubUid(kind: Int) {

            bubUid = if (kind == KIND_MSG) uid else 0

        }

        fun show(wantKind: Int) {
            if (wantKind == KIND_MSG && !Cfg.msgMaster()) return
            // 链接气泡:目标包与前台同一应用 → 不弹
            if (wantKind == KIND_LINK) {
                val s = pkg
                if (s != null && s == fgPkg()) {
                    SLog.i("Sug: 同应用链接气泡 → 不弹 kind=$KIND_LINK pkg=$s")
                    return
                }
            }
            // Set before the IME check, so a suspended bubble still records what was asked and
            // when.
            showKind = wantKind
            showStamp = SystemClock.uptimeMillis()

            // 输入法弹起时先挂起,收起后再显示
            if (!Bub.ignoreImeFor(wantKind) && imeUp()) {
                // Only the latest kind is kept. A second suspended call overwrites the first.
                pendOn = true
                pendKind = wantKind
                SLog.k("Sug: 输入法在 → 气泡先挂起, 收起后显示")
                return
            }

            fgLog("SugT")

            // 同包链接气泡去重(微信/QQ 除外)
            if (wantKind != KIND_TORCH) {
                val bp = pkg
                if (bp != null) {
                    val fg = fgPkg()
                    if (!testBypass && fg != null && bp == fg && bp != "com.tencent.mm" && bp != "com.tencent.mobileqq") {
                        SLog.i("Sug: 同一应用复制链接,不弹气泡(show)")
                        return
                    }
                }
            }

            SLog.k("Sug: 输入法不在 → 正常显示气泡")

            // 游戏模式:屏蔽建议气泡
            val blk = Cfg.gameBlockSug()
            gameDbg(blk, isGameFg())
            if (!testBypass && blk && isGameFg()) {
                SLog.k("Sug: 游戏模式生效($gameFgPkg), 屏蔽建议")
                return
            }

            if (ctx == null) return

            if (shown) {
                // 合并气泡保留：已开合并气泡时,非 MSG 另开新气泡
                if (Bub.mergedShown() && wantKind != KIND_MSG) {
                    SLog.i("Sug: 保留合并气泡，另开 kind=$wantKind")
                    shown = false
                    view = null
                } else {
                    // keepOld decides whether the current bubble wins. Otherwise it is dismissed
                    // before the new one is built.
                    if (keepOld(kind, wantKind)) return
                    dismiss()
                }
            }

            val c = ctx ?: return

            try {
                val dp = Ui.dp(c, 46)
                val tv = TextView(c)

                try {
                    val cur = bmp
                    val bmpOpaque = if (cur == null) -1 else opaque(cur)
                    SLog.r("bmp-op", "Sug: bmp opaque=$bmpOpaque kind=$wantKind pkg=$pkg", 1000L)

                    // 图标几乎全透明时用应用图标兜底
                    if (wantKind != 3 && bmpOpaque < 4) {
                        // Kind 3 is excluded from the fallback. With no bmp, the opaque count is
                        // -1, so the app icon is tried too.
                        val bp2 = pkg
                        val c1 = ctx
                        if (bp2 != null && c1 != null) {
                            val dp2 = Ui.dp(c1, 46)
                            val ic = c1.packageManager.getApplicationIcon(bp2)
                            val fit = circleFitIcon(ic, dp2)
                            if (fit != null) bmp = fit
                            SLog.i("Sug: bmp 兜底 pkg=$bp2 icon=true bmp=${fit != null}")
                        }
                    }
                } catch (t: Throwable) {
                    SLog.e("Sug: bmp 兜底异常", t)
                }

                if (bmp != null) {

                    tv.text = ""

                    // 微信/QQ 的消息气泡加应用角标
                    val isQkApp = "com.tencent.mm" == pkg || "com.tencent.mobileqq" == pkg
                    var finalIcon = bmp!!
                    if (wantKind == KIND_MSG && isQkApp) {
                        finalIcon = badgeApp(circle(finalIcon, dp), dp) ?: finalIcon
                    } else if (finalIcon.width != dp) {
                        finalIcon = circleFitIcon(BitmapDrawable(c.resources, finalIcon), dp) ?: iconRound(finalIcon, dp) ?: finalIcon
                    }
                    tv.background = BitmapDrawable(finalIcon)

                } else {

                    tv.text = txt

                    tv.textSize = 22f

                    tv.gravity = Gravity.CENTER

                    tv.setTextColor(Ui.adaptText(-0xccccd3))

                    tv.background = Ui.bg(-0xd000001, dp)

                }

                val lp = WindowManager.LayoutParams()

                lp.type = 2003

                // NOT_FOCUSABLE keeps keyboard focus with the app beneath. NOT_TOUCH_MODAL lets
                // touches outside the bubble pass through.
                lp.flags =
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

                lp.format = PixelFormat.RGBA_8888

                // applyPos sets x and y, which ShowTask reads after addView.
                applyPos(lp)

                lp.width = dp
                lp.height = dp

                tv.setOnTouchListener(BubbleTouchListener())

                SLog.i("Sug: bubble win type=2003")

                // If wm is null this throws and is caught, so nothing is shown and shown and kind
                // stay unchanged.
                wm!!.addView(tv, lp)
                // Tracked so removeAllWinViews can remove it later.
                winViews.add(tv)
                tv.postDelayed(LogBubbleLocationTask(tv, lp.x, lp.y), 800L)
                Bar.jelly(tv)

                view = tv

                showBanner(c, lp, wantKind)

                // shown, kind and bubUid are only updated after the window was added.
                shown = true
                kind = wantKind
                setBubUid(wantKind)

                main?.let { m ->

                    cancelTimer()

                    // 手电筒气泡不自动收起
                    if (wantKind != KIND_TORCH) {

                        // The earlier timer was cancelled above, so an old bubble's dismiss cannot
                        // close this one. Message bubbles last 5s and others 3s. Torch bubbles get
                        // no timer.
                        val t = DismissTask()
                        timer = t
                        m.postDelayed(
                            t,
                            if (wantKind == KIND_MSG) 5000L else 3000L
                        )

                    }

                }

                SLog.i("Sug: 气泡已显示 kind=$wantKind")

                if (wantKind == KIND_MSG) Bub.attach()

                startFgWatch()

            } catch (t: Throwable) {

                SLog.e("Sug: 显示异常", t)

                return

            }

        }

        // 通过反射调用 vibrate,优先 VibrationEffect,否则退回 vibrate(long)
        fun vibObj(o: Any?) {
            if (o == null) return
            try {
                val level = Cfg.flyVibLevel()
                if (level == 0) return
                val amp = vibAmp(level)
                // Twice the vibDurMs value, with a 30 ms floor. Level 50 gives 26 * 2 = 52 ms, and
                // level 1 gives 24, raised to 30.
                var dur = vibDurMs(level) * 2
                if (dur < 30) dur = 30
                SLog.r("r-vibobj", "VibObj: lv=" + level + " amp=" + amp + " dur=" + dur, 1000L)
                val dur_one = dur.toLong()
                val v = VibrationEffect.createOneShot(dur_one, amp)
                if (v != null) {
                    // The method is looked up on the runtime class of o, so any object with a
                    // vibrate(VibrationEffect) method works; a missing method throws and is
                    // swallowed below.
                    o::class.java.getMethod("vibrate", VibrationEffect::class.java).invoke(o, v)
                    SLog.r("r-vibobj-ok", "VibObj: VibrationEffect ok", 1000L)
                } else {
                    SLog.i("VibObj: fallback vibrate(long)")
                    o::class.java.getMethod("vibrate", java.lang.Long.TYPE).invoke(o, dur_one)
                }
            } catch (ignore: Throwable) {}
        }

        /**
         * The level is ignored. Amplitude always follows the system haptic setting.
         */
        fun vibAmp(level: Int): Int = Cfg.sysHapticAmp()

        /**
         * Integer math: level 0 gives 12 ms, 50 gives 26 ms and 100 gives 40 ms.
         */
        fun vibDurMs(level: Int): Int = 12 + 28 * level / 100

        fun vib(level: Int) {
            try {
                if (!Cfg.vibOn() || level == 0) return
                val amp = vibAmp(level)
                val dur = vibDurMs(level)
                val c = ctx
                if (c == null) { SLog.i("Sug: vib skip ctx=null"); return }
                val vib = c.getSystemService(Context.VIBRATOR_SERVICE)
                if (vib is Vibrator) {
                    vib.vibrate(VibrationEffect.createOneShot(dur.toLong(), amp))
                    SLog.i("Sug: vib ok lv=$level amp=$amp dur=$dur")
                } else {
                    SLog.i("Sug: vib skip no-vibrator")
                }
            } catch (e: Throwable) {
                SLog.e("Sug: vib error", e)
            }
        }

        fun show2(pkg: String?, t: String?, icon: Bitmap?) { //投放气泡
            // 同一应用在前台时不弹气泡
            if (pkg != null) {
                val fg = fgPkg()
                val fUid = fgTaskUser(pkg)
                val effFg = if (fUid < 0) Hooks.focusedUserId() else fUid
                // The bubble is suppressed only when the same package is in front for the same
                // user, so a cloned app in another profile still gets one. When the task user
                // can't be read (negative), the focused user is used instead.
                if (fg != null && pkg == fg && effFg == notifUserId()) {
                    SLog.i("Sug: 同一应用复制链接,不弹气泡 " + pkg + " fu=" + Hooks.focusedUserId() + " nu=" + notifUserId()); return
                }
            }
            Sug.pkg = pkg
            // The k* fields are filled here, before posting, so later changes to chatUser, qqUin,
            // ni, pi or uid don't alter the bubble that is already queued.
            bubbleUser = notifUserId()   // 记下是谁的消息
            kPkg = pkg
            kChat = chatUser
            kUin = qqUin
            kType = qqType
            kNi = ni
            kPi = pi
            kUid = uid
            // pkg, t and icon must be non-null. A null throws here, after the fields above have
            // already been overwritten.
            main?.post(NotifyBubbleTask(pkg!!, t!!, icon!!))
        }

        fun showBanner(c: Context, params: WindowManager.LayoutParams, k: Int) { //显示静态气泡
            val pkg = Sug.pkg
            val fg = fgPkg()
            SLog.i("Sug DBG pkg=" + pkg + " fg=" + fg + " eq=" + (pkg != null && fg != null && pkg == fg))
            Sug.pkg?.let { pk ->
                val fg2 = fgPkg()
                val fUid = fgTaskUser(fg2)
                val effFg = if (fUid < 0) Hooks.focusedUserId() else fUid
                if (fg2 != null && pk == fg2 && effFg == notifUserId()) {
                    SLog.i("Sug: 同一应用复制链接,不弹气泡 " + pk); return
                }
            }
            try {
                // Any earlier banner is removed first, so at most one is attached. If removal
                // throws, nothing new is shown.
                hideBanner(); SLog.i("Sug: banner enter kind=" + k + " txt=" + txt)
            } catch (t: Throwable) {
                SLog.e("Sug: banner 异常", t)
                return
            }
            if (k == 2) {
                val t = txt
                if (t != null && t.length >= 1 && infoOn()) {
                    val wm = Sug.wm ?: return
                    val tv = TextView(c).apply {
                        text = t
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        val tw = paint.measureText(t).toInt()
                        // 最多约 7 个字宽
                        val cutW = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, c.resources.displayMetrics) * 7f).toInt()
                        val dx = Ui.dp(c, 11) + Ui.dp(c, 11) + cutW
                        val bi = Ui.dp(c, 1); val md = dx + bi; maxWidth = md; ellipsize = TextUtils.TruncateAt.END; SLog.i("Sug: banner tw=" + tw + " max=" + md)
                        // Characters after the seventh are drawn at 92% so more of a long string
                        // fits in two lines.
                        if (t.length > 7) {
                            val sb = SpannableString(t)
                            sb.setSpan(RelativeSizeSpan(0.92f), 7, t.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            text = sb
                        }
                        setSingleLine(false); maxLines = 2
                        gravity = Gravity.CENTER
                        setTextColor(Ui.adaptText(0xFFFFFFFF.toInt()))
                        background = Ui.bg(0xCC1A1A1A.toInt(), Ui.dp(c, 12))
                        setPadding(Ui.dp(c, 11), Ui.dp(c, 4), Ui.dp(c, 11), Ui.dp(c, 4))
                        setOnTouchListener(BubbleTouchListener())
                    }
                    val lp = WindowManager.LayoutParams().apply {
                        type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        format = PixelFormat.RGBA_8888
                        width = WindowManager.LayoutParams.WRAP_CONTENT
                        height = Ui.dp(c, 46)
                    }
                    applyPos(lp)
                    val swEnd = c.resources.displayMetrics.widthPixels
                    tv.measure(0, 0)
                    val tw = tv.measuredWidth
                    // 优先放在气泡右侧,放不下则放左侧
                    var spanX = Ui.dp(c, 52) + params.x
                    if (Ui.dp(c, 4) + (spanX + tw) > swEnd) {
                        spanX = params.x - tw - Ui.dp(c, 6)
                        val minX = Ui.dp(c, 4)
                        if (spanX < minX) spanX = minX
                    }
                    lp.x = spanX
                    SLog.i("Sug: banner span x=" + spanX + " mw=" + tw + " sw=" + swEnd + " bx=" + params.x)
                    // Tracked in winViews as well as banner so it can be removed along with the
                    // other overlay windows.
                    wm.addView(tv, lp); winViews.add(tv); SLog.i("Sug: banner ok"); banner = tv
                }
            }
        }

        fun taskWindowingMode(ti: Any?): Int {
            try {
                // Reads the field first, then falls back to configuration.windowConfiguration.
                // Returns -1 when neither yields a number.
                var m = Rt.get(ti, "windowingMode")
                if (m is Number) return m.toInt()
                val cfg = Rt.get(ti, "configuration")
                val wc = Rt.get(cfg, "windowConfiguration")
                m = Rt.callNoArg(wc, "getWindowingMode")
                if (m is Number) return m.toInt()
            } catch (t: Throwable) {}
            return -1
        }

        fun tick() {
            try {
                onPolicy()
                appKeepTick()
                ZoomGate.trimExternal()
            } catch (ignore: Throwable) {}
        }

        fun torchIcon(s: Int): Bitmap {
            // Cached after the first call, so s only matters the first time.
            return ticon ?: run { val b = drawTorchIcon(s); ticon = b; b }
        }

        fun torchFire() {
            // Cleared first so a new pending torch check can be scheduled even if this run fails.
            torchPend = null
            try {
                // Fires only when no bubble kind is active, or kind 2 with the merged bubble
                // showing.
                val ok = kind == 0 ||
                    (Bub.mergedShown() && kind == 2)
                if (torchOn && ok && ctx != null) {
                    // Clears both package fields so the torch bubble isn't tied to any app.
                    pkg = null
                    kPkg = null
                    SLog.k("Sug: 手电筒开启满 5 秒, 弹气泡")
                    txt = "\uD83D\uDD26"
                    val ico = torchIcon(Ui.dp(ctx!!, 46))
                    bmp = circle(ico, Ui.dp(ctx!!, 46))
                    show(1)
                }
            } catch (ignore: Throwable) { }
        }

        fun hideBanner() {
            banner?.let { dropView(it) }
        }

        fun hideHint() {
            hintV?.let { dropView(it) }
        }

        fun showHint() {
            val wm = Sug.wm ?: return
            val c = ctx ?: return
            // Only one hint exists at a time. It is centered horizontally and removed by H after 6
            // s.
            hideHint()
            val tv = TextView(c).apply {
                text = "屏幕常亮已临时开启\n离开应用后恢复自动锁屏"
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 28f)
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(Ui.adaptText(0xFF000000.toInt()))
                gravity = Gravity.CENTER
                background = Ui.bg(if (Ui.night()) 0x33FFFFFF else 0x99FFFFFF.toInt(), Ui.dp(c, 14))
                Ui.pad(this, 8, 6, 8, 6)
            }
            tv.measure(0, 0)
            val w = tv.measuredWidth
            val x = (c.resources.displayMetrics.widthPixels - w) / 2
            var y = bubY()
            // 有气泡时与气泡垂直居中对齐
            view?.let {
                val loc = IntArray(2)
                it.getLocationOnScreen(loc)
                // Centers the hint vertically on the current bubble view instead of using bubY().
                y = loc[1] + (it.height - tv.measuredHeight) / 2
            }
            val lp = WindowManager.LayoutParams().apply {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                format = PixelFormat.RGBA_8888
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.TOP or Gravity.START
            }
            lp.x = x
            lp.y = y
            wm.addView(tv, lp)
            winViews.add(tv)
            hintV = tv
            main?.postDelayed(HideHintTask(), 6000L)
        }

        fun showInstall(pkg: String?, icon: Bitmap?) {
            main?.post(ShowIconTask(pkg!!, icon!!))
        }

        fun showMusic(title: String?, art: Bitmap?) {
            main?.post(ShowBmpTask(title, art))
        }

        fun showLink(pkg: String?, t: String?, icon: Bitmap?) {
            main?.post(ShowLinkTask(pkg, t, icon))
        }

        fun startFgWatch() {
            try {
                // The fgWatch check makes repeat calls a no-op. The task reposts itself every 700 ms
                // and clears fgWatch when it stops.
                if (fgWatch == null) {
                    val r = FgWatchTask()
                    fgWatch = r
                    main!!.postDelayed(r, 700L)
                }
            } catch (ignore: Throwable) {}
        }

        fun startTick() {
            try {
                if (!tickOn) {
                    val h = main
                    if (h != null) {
                        // tickOn is set only once a handler exists, so a call made before main is
                        // ready can retry later.
                        tickOn = true
                        h.post(TickTask())
                    }
                }
            } catch (ignore: Throwable) {}
        }

        fun taskInfos(): List<*>? {
            try {
                val service = Rt.invoke(Rt.methodByName(Class.forName("android.app.ActivityTaskManager"), "getService", 0), null, null)
                    ?: return null
                // Asks for at most 30 tasks. Returns null on any reflection failure or a non-List
                // result.
                val tasks = Rt.callLoose(service, "getTasks", 30)
                if (tasks is List<*>) return tasks
            } catch (ignore: Throwable) {}
            return null
        }

        fun taskPkg(ti: Any?): String? {
            try {
                val top = Rt.get(ti, "topActivity")
                // topActivity may be a ComponentName or another object exposing getPackageName.
                if (top is ComponentName) return top.packageName
                if (top != null) {
                    val p = Rt.callNoArg(top, "getPackageName")
                    if (p is String) return p
                }
            } catch (ignore: Throwable) {}
            return null
        }

        fun taskVisible(ti: Any?): Boolean {
            var visible = false
            try {
                val v = Rt.get(ti, "isVisible")
                if (v is Boolean && v) visible = true
            } catch (ignore: Throwable) {}
            return visible
        }

        fun useBubUid() {
            uid = bubUid
        }

        // 抖音口令: 弹出抖音链接气泡
        fun word(c: Context, s: String?) {
            val packageManager: PackageManager
            try {
                packageManager = c.packageManager
            } catch (ignore: Throwable) {
                return
            }
            // Returns without a bubble when the app has no launch intent.
            if (packageManager.getLaunchIntentForPackage("com.ss.android.ugc.aweme") == null) {
                SLog.i("Clip2: 抖音 launchIntent 为空(未安装/被禁用)")
                return
            }
            Ui.dp(c, 96)
            try {
                // Throws NameNotFoundException when the package is missing, which skips showLink.
                packageManager.getApplicationIcon("com.ss.android.ugc.aweme")
                showLink("com.ss.android.ugc.aweme", s, null)
                SLog.i("Clip2: showLink 已调用")
                SLog.flushNow()
                SLog.i("Clip: 口令 -> 抖音气泡 len=" + s!!.length)
            } catch (ignore: Throwable) {}
        }

        fun zoomOpen(intent: Intent?): Boolean {
            try {
                if (ctx == null) return false
                val it = intent!!
                var p = it.`package`
                if (p == null) {
                    val component = it.component
                    if (component != null) p = component.packageName
                }
                val clone = CrossZoom.hasClone(p)
                // Cloned packages go through zoomOpenAs for the notifying user. Others are
                // launched directly and need NEW_TASK because this may run outside an activity.
                if (clone) {
                    SLog.i("Sug: zoomOpen 分身 -> zoomOpenAs 统一调度 " + p)
                    return zoomOpenAs(it, notifUserId())
                } else {
                    SLog.i("Sug: zoomOpen 统一入口 FlyH.go -> " + p)
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                    // A null package throws here and the call returns false.
                    FlyH.go(it, p!!)
                    return true
                }
            } catch (e: Throwable) {
                SLog.e("zoomOpen error", e)
                return false
            }
        }

        fun zoomOpenAs(intent: Intent?, user: Int): Boolean {
            try {
                var p: String? = if (intent == null) null else intent.`package`
                if (p == null && intent != null && intent.component != null) {
                    p = intent.component!!.packageName
                }
                if (p == null) return false
                SLog.i("Sug: zoomOpenAs 统一调度 -> " + p + " u=" + user)
                // Returns true once the launch is handed to ZoomGate, not when it succeeds. The
                // real launch runs later in zoomOpenAsNow.
                ZoomGate.request(p, user, ZoomOpenAsOpener(intent!!, user))
                return true
            } catch (e: Throwable) {
                SLog.e("Sug: zoomOpenAs 包装异常", e)
                return false
            }
        }

        // 以小窗模式为指定用户启动
        fun zoomOpenAsNow(intent: Intent?, user: Int): Boolean {
            try {
                if (ctx != null && intent != null) {
                    // Argument order must match the 4-argument startZoomWindow: intent, options
                    // bundle, user, caller package.
                    val args = arrayOfNulls<Any>(4)
                    args[0] = intent
                    val options = ActivityOptions.makeBasic()
                    options.setLaunchDisplayId(0)
                    val bundle = options.toBundle()
                    args[1] = bundle
                    // The bundle was already stored in args, so these keys still reach the call.
                    bundle.putInt("extra_window_mode", 100)
                    bundle.putInt("android:activity.windowingMode", 100)
                    args[2] = user
                    args[3] = "com.coloros.smartsidebar"
                    val cls = Class.forName("com.oplus.zoomwindow.OplusZoomWindowManager")
                    val manager = Rt.invoke(Rt.methodByName(cls, "getInstance", 0), null, null)
                    if (manager != null) {
                        val method = Rt.methodByName(cls, "startZoomWindow", 4)
                        if (method != null) {
                            val ret = Rt.invoke(method, manager, args)
                            if (ZoomGate.zoomRetOk(ret)) {
                                SLog.i("Sug: zoomOpenAs ok ret=" + ret)
                                return true
                            }
                            SLog.i("Sug: zoomOpenAs 被拒 ret=" + ret)
                        }
                    }
                }
                return false
            } catch (e: Throwable) {
                SLog.e("Sug: zoomOpenAs 失败", e)
                return false
            }
        }
    }
}
