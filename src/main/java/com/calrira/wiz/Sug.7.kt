package com.calrira.wiz

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.os.Handler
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

class Sug {

    companion object {
        @JvmField var banner: View? = null
        @JvmField var bmp: Bitmap? = null
        @JvmField var bubUid = 0
        @JvmField var bubbleUser = 0
        @JvmField var chatUser: String? = null
        @JvmField var ctx: Context? = null
        @JvmField var fgWatch: Runnable? = null
        @JvmField var hintV: View? = null
        @JvmField var kChat: String? = null
        @JvmField var kNi: Intent? = null
        @JvmField var kPi: PendingIntent? = null
        @JvmField var kPkg: String? = null
        @JvmField var kType: String? = null
        @JvmField var kUid = 0
        @JvmField var kUin: String? = null
        @JvmField var kind = 0
        @JvmField var main: Handler? = null
        @JvmField var ni: Intent? = null
        @JvmField var pi: PendingIntent? = null
        @JvmField var pkg: String? = null
        @JvmField var qqType: String? = null
        @JvmField var qqUin: String? = null
        @JvmField var tickOn = false
        @JvmField var ticon: Bitmap? = null
        @JvmField var torchOn = false
        @JvmField var torchPend: Runnable? = null
        @JvmField var txt: String? = null
        @JvmField var uid = 0
        @JvmField var view: TextView? = null
        @JvmField var wm: WindowManager? = null
        @JvmField val winViews = ArrayList<View>()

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
            main?.post(S(pkg!!, t!!, icon!!))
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
                        setOnTouchListener(C1())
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
            main?.postDelayed(H(), 6000L)
        }

        fun showInstall(pkg: String?, icon: Bitmap?) {
            main?.post(I(pkg!!, icon!!))
        }

        fun showMusic(title: String?, art: Bitmap?) {
            main?.post(M(title, art))
        }

        fun showLink(pkg: String?, t: String?, icon: Bitmap?) {
            main?.post(L(pkg, t, icon))
        }

        fun startFgWatch() {
            try {
                // The fgWatch check makes repeat calls a no-op. The runnable reposts itself every
                // 700 ms, so it keeps running until removed from main.
                if (fgWatch == null) {
                    val r = object : Runnable {
                        override fun run() {
                            main?.postDelayed(this, 700L)
                        }
                    }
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
                        h.post(Tick())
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
                val tasks = Rt.callLoose(service, "getTasks", arrayOf<Any?>(30))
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
                val clone = hasClone(p)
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
                ZoomGate.request(p, user, { zoomOpenAsNow(intent, user) })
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
