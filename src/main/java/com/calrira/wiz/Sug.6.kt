package com.calrira.wiz

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import java.util.ArrayList
import unnamed.BoolLog

class Sug {

    companion object {

        // kind:1=手电筒,2=消息气泡,4=链接气泡
        private const val KIND_TORCH = 1
        private const val KIND_MSG = 2
        // 链接气泡
        private const val KIND_LINK = 4

        @JvmField var banner: View? = null
        @JvmField var bbX1 = 0
        @JvmField var bbX2 = 0
        @JvmField var bbY1 = 0
        @JvmField var bbY2 = 0
        @JvmField var bmp: Bitmap? = null
        @JvmField var bubUid = 0
        @JvmField var chatUser: String? = null
        @JvmField var ctx: Context? = null
        @JvmField var curChat: String? = null
        @JvmField var curPkg: String? = null
        @JvmField var dim = false
        @JvmField var gameFgPkg: String? = null
        @JvmField var hintV: View? = null
        @JvmField var kPkg: String? = null
        @JvmField var kind = 0
        @JvmField var lastAppObs = 0L
        @JvmField var lastAt = 0L
        @JvmField var lastHomeObs = 0L
        @JvmField var main: Handler? = null
        @JvmField var ni: Intent? = null
        @JvmField var pendKind = 0
        @JvmField var pendOn = false
        @JvmField var pi: PendingIntent? = null
        @JvmField var pkg: String? = null
        @JvmField var prs = false
        @JvmField var qqUin: String? = null
        @JvmField var showKind = 0
        @JvmField var showStamp = 0L
        @JvmField var shown = false
        @JvmField var testBypass = false
        @JvmField var tickOn = false
        @JvmField var timer: Runnable? = null
        @JvmField var torchId: String? = null
        @JvmField var torchOn = false
        @JvmField var torchPend: Runnable? = null
        @JvmField var txt: String? = null
        @JvmField var uid = 0
        @JvmField var view: TextView? = null
        @JvmField var wm: WindowManager? = null
        @JvmField val winViews = ArrayList<View>()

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
                    val t = Torch()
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
                handler?.postDelayed(ZFb(intent, targetPkg), 1200L)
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
                    BoolLog.log("Launch: msg PI bounds sent=", r)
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
                BoolLog.log("Launch: piNativeSend sent=", r)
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
                BoolLog.log("Launch: piSendZoom sent=", r)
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

        fun repostTick(tick: Tick) {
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

        private class ShowTask(
            private val bubbleView: View,
            private val baseX: Int,
            private val baseY: Int
        ) : Runnable {

            override fun run() {
                // Skips the glow if the bubble was hidden during the 800ms delay.
                if (bubbleView.visibility != View.VISIBLE) return
                Bar.glowRing(bubbleView, baseX, baseY)
            }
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
                        finalIcon = badgeApp(circle(finalIcon, dp), dp)
                    } else if (finalIcon.width != dp) {
                        finalIcon = circleFitIcon(BitmapDrawable(c.resources, finalIcon), dp) ?: iconRound(finalIcon, dp)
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
                tv.postDelayed(ShowTask(tv, lp.x, lp.y), 800L)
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
    }
}
