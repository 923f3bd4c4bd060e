package com.calrira.wiz

import android.app.KeyguardManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Handler
import android.os.PowerManager
import android.os.SystemClock
import android.view.WindowManager
import java.util.Locale
import java.util.Objects

class Sug {
    companion object {

        @JvmField
        var tried = false

        @JvmField
        var shown = false

        @JvmField
        var pi: PendingIntent? = null
        @JvmField
        var ni: Intent? = null

        @JvmField
        var txt: String? = null
        @JvmField
        var kind = 0
        @JvmField
        var imeVis = 0 // 输入法可见数

        // 输入法弹出时气泡先收起，收起后重新显示
        @JvmField
        var pendOn = false
        @JvmField
        var pendKind = 0

        @JvmField
        var timer: Runnable? = null

        @JvmField
        var gameOn = false

        // 常亮来源：0=全局(直到息屏) / 2=应用内
        @JvmField
        var keepActive = false
        @JvmField
        var keepSrc = 0
        @JvmField
        var keepPkg: String? = null
        @JvmField
        var keepWL: PowerManager.WakeLock? = null

        @JvmField
        var qqUin: String? = null
        @JvmField
        var qqType: String? = null
        @JvmField
        var pkg: String? = null
        @JvmField
        var chatUser: String? = null
        @JvmField
        var lurl: String? = null
        @JvmField
        var linkGuardPkg: String? = null
        @JvmField
        var linkGuardAt = 0L

        // 图标内容边界(由 scan 写入)
        @JvmField
        var bbX1 = 0
        @JvmField
        var bbX2 = 0
        @JvmField
        var bbY1 = 0
        @JvmField
        var bbY2 = 0

        @JvmField
        var cam: CameraManager? = null
        @JvmField
        var wm: WindowManager? = null
        @JvmField
        var ctx: Context? = null
        @JvmField
        var main: Handler? = null

        @JvmField
        var lastAt = 0L // 末次打开应用的时间(uptimeMillis)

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
                    postMain(Runnable { FlyFanH.close() })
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
                    postMain(HideRun())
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
                                val task = HideRun()
                                timer = task
                                handler.postDelayed(task, 5000L)
                            }
                            SLog.k("Sug: 输入法收起 -> 气泡重新计时显示")
                            return
                        }
                    }
                } else {
                    pendOn = false
                    postMain(ShowRun(pendKind))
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
                        context.registerReceiver(R(), IntentFilter("android.intent.action.SCREEN_OFF"))
                        val pk = PK()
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
                    camera.registerTorchCallback(TB(), handler)
                    SLog.i("Sug: 初始化完成(手电筒监听已注册)")
                    return
                }
            }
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
                handler.postDelayed(IP(Objects.requireNonNull(pkgName)), 0L)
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

        fun isGameFg(): Boolean {
            return try {
                gameOn
            } catch (e: Throwable) {
                false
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
                // The start is handed to ZoomGate, and the system context is fetched again when
                // the callback runs. A user id of 0 starts normally; any other id starts as that
                // user.
                ZoomGate.request(pkgName, notifUserId, {
                    val sys = Cfg.sysContext()
                    if (sys != null) {
                        if (notifUserId == 0) {
                            sys.startActivity(launchIntent)
                        } else {
                            FrameworkExt.startActivityAsUser(sys, launchIntent,
                                    FrameworkExt.userHandleOf(notifUserId))
                        }
                    }
                })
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
    }
}
