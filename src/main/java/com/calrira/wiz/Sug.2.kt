package com.calrira.wiz

import android.app.Notification
import android.app.PendingIntent
import android.app.Person
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.UserHandle
import android.view.WindowManager
import java.util.HashMap

class Sug {
    companion object {
        @JvmField
        var pkg: String? = null
        @JvmField
        var main: Handler? = null
        @JvmField
        var badgeIcons: HashMap<Any?, Any?>? = null
        @JvmField
        var ticon: Bitmap? = null
        @JvmField
        var kUid = 0
        @JvmField
        var keepPkg: String? = null
        @JvmField
        var keepSrc = 0
        @JvmField
        var keepActive = false
        @JvmField
        var kind = 0
        @JvmField
        var keepTick = 0 // tick 计数
        @JvmField
        var ctx: Context? = null
        // 通知的 PendingIntent, 通用通知点击时用
        @JvmField
        var pi: PendingIntent? = null

        @JvmField
        var ni: Intent? = null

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
    }
}
