package com.calrira.wiz

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.os.UserHandle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern

class Sug {
    companion object {

        @JvmField var banner: View? = null
        @JvmField var ctx: Context? = null
        @JvmField var hintV: View? = null
        @JvmField var kind = 0
        @JvmField var lastAppObs: Long = 0L
        @JvmField var main: Handler? = null
        @JvmField var shown = false
        @JvmField var timer: Runnable? = null
        @JvmField var torchPend: Runnable? = null
        @JvmField var view: TextView? = null
        @JvmField var wm: WindowManager? = null
        @JvmField val winViews = ArrayList<View>()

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
            try { Thread(Boot()).start() } catch (t: Throwable) {}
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
                Thread(T()).start()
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
                SLog.v("Sug: dismiss 调用栈", Throwable("dismiss"))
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
    }
}
