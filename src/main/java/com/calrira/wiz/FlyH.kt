package com.calrira.wiz

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

/**
 * system_server 里的小窗与扇形中枢：捕获 WMS、按统一入口开小窗（含分身）、查任务、
 * 屏幕尺寸与图标尺寸，以及老式气泡扇形（Bar 摆放的 items、FlyCat 捕获层）的状态。
 */
class FlyH {
    companion object {
        private const val WMS = "com.android.server.wm.WindowManagerService"
        private const val ZOOM_MGR = "com.oplus.zoomwindow.OplusZoomWindowManager"
        private const val CLONE_EVERY_MS = 60_000L
        private const val CLONE_FIRST_MS = 20_000L

        /** 扇形所在侧：1 左，2 右，0 无 */
        @JvmField var side = 0
        /** 气泡数（含第 0 个"更多"） */
        @JvmField var cnt = 0
        @JvmField var sw = 0
        @JvmField var sh = 0
        @JvmField var sel = -1
        /** 非 0 = 扇形按住中，Idx 此时不起新手势 */
        @JvmField var st = 0
        /** 每次呼出小窗自增；ZoomGate 的等待据此作废旧请求 */
        @JvmField @Volatile var zoomGen = 0
        /** 气泡半边长 */
        @JvmField var arcH = 0f
        /** 气泡中心相对屏幕底角的缩放 */
        @JvmField var rv = 1f
        @JvmField var rad = 0f
        /** 扇形窗口在屏幕上的原点 */
        @JvmField var rox = 0f
        @JvmField var roy = 0f
        @JvmField var den = 0f
        @JvmField var FAN = FloatArray(2)
        @JvmField var POS = FloatArray(2)
        @JvmField var items: Array<View?>? = null
        @JvmField var shownAt = 0L
        @JvmField var win: View? = null
        @JvmField var cat: View? = null
        @JvmField @Volatile var wms: Any? = null
        @JvmField var ctx: Context? = null
        @JvmField var wm: WindowManager? = null

        @Volatile private var cloneAt = 0L
        @Volatile private var cloneBusy = false
        private var lastClones: String? = null

        /** 挂 WMS 构造与 systemReady，由 FlyW 记下实例。 */
        fun install(cl: ClassLoader) {
            val c = Rt.cls(cl, WMS)
            if (c == null) {
                SLog.i("FlyH: 未找到 $WMS（拿不到 WMS）")
                return
            }
            XBridge.hookAllConstructors(c, FlyW())
            c.declaredMethods.firstOrNull { it.name == "systemReady" && it.parameterCount == 0 }
                ?.let { XBridge.hookMethod(it, FlyW()) }
            SLog.i("FlyH: 已挂 WMS 捕获")
        }

        /** WMS 到手（主线程）：热区、屏幕尺寸、字母引索与分身扫描由此开始。 */
        fun onWms() {
            SLog.i("FlyH: WMS 已就绪")
            try { FlyS.boot() } catch (t: Throwable) { SLog.e("FlyH: FlyS.boot 失败", t) }
            dims()
            Idx.start()
            Hooks.main()?.postDelayed(CloneT(), CLONE_FIRST_MS)
        }

        /** 刷新屏幕实际宽高与密度。 */
        fun dims() {
            try {
                val c = ctx ?: Cfg.sysContext() ?: return
                val w = wm ?: (c.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.also { wm = it }
                val dm = DisplayMetrics()
                val d = w?.defaultDisplay
                if (d != null) d.getRealMetrics(dm) else dm.setTo(c.resources.displayMetrics)
                sw = dm.widthPixels
                sh = dm.heightPixels
                den = dm.density
            } catch (_: Throwable) {
            }
        }

        /** 图标边长：dp 按密度与图标大小设置（百分比，<10 视为 100）换成像素。 */
        fun spxIcon(c: Context, dp: Int): Int {
            var pct = 100
            try { pct = Cfg.iconSize() } catch (_: Throwable) {}
            if (pct < 10) pct = 100
            return (dp * c.resources.displayMetrics.density * pct / 100f + 0.5f).toInt()
        }

        /** 气泡 i 当前位移相对摆放位置的偏移；须紧跟 Bar.pos(i) 调用（读 POS）。 */
        fun dv(i: Int, x: Boolean): Float {
            val v = items?.getOrNull(i) ?: return 0f
            return if (x) v.translationX - (POS[0] - rox) else v.translationY - (POS[1] - roy)
        }

        fun buzz() {
            try {
                if (!Cfg.flyVib()) return
                val v = (ctx ?: Cfg.sysContext())?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
                v.vibrate(VibrationEffect.createOneShot(14L, Cfg.sysHapticAmp()))
            } catch (_: Throwable) {
            }
        }

        /** 按条目启动："@more" 开更多面板，"tool#id" 走工具，"pkg#cls[#user]" / "pkg" 开小窗。 */
        fun launch(key: String?) {
            if (key == null) return
            try {
                if ("@more" == FlyFan.pkgOf(key)) { MorePanel.show(); return }
                val c = ctx ?: Cfg.sysContext() ?: return
                if (key.startsWith("tool#")) { Tools.fire(c, key.substring(5)); return }
                val p = key.split("#")
                val pkg = p[0]
                if (p.size >= 2 && p[1].isNotEmpty()) {
                    val user = p.getOrNull(2)?.toIntOrNull() ?: 0
                    if (user > 0) { cloneLaunch(pkg, p[1], user); return }
                    go(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(ComponentName(pkg, p[1])), pkg)
                    return
                }
                val li = c.packageManager.getLaunchIntentForPackage(pkg)
                if (li == null) { SLog.i("FlyH: 无启动 Intent $pkg"); return }
                go(li, pkg)
            } catch (t: Throwable) {
                SLog.e("FlyH: 启动失败 $key", t)
            }
        }

        /** 统一入口：经 ZoomGate 排队后以小窗打开（主用户）。 */
        fun go(i: Intent, pkg: String) {
            zoomGen++
            side = fanSide()
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SLog.i("FlyH: go $pkg gen=$zoomGen side=$side")
            ZoomGate.request(pkg, 0, object : ZoomGate.Opener {
                override fun open() { zoomOpen(i, 0) }
            }, side)
        }

        /** 从扇形启动时取扇形所在侧（1 左 2 右），否则 0。 */
        private fun fanSide(): Int = FlyFanH.fan?.let { if (it.side == 1) 1 else 2 } ?: 0

        /** 立即按用户开小窗（OplusZoomWindowManager.startZoomWindow），成功返回 true。 */
        fun zoomOpen(i: Intent, user: Int): Boolean {
            return try {
                val opts = ActivityOptions.makeBasic()
                opts.setLaunchDisplayId(0)
                val b = opts.toBundle()
                b.putInt("extra_window_mode", 100)
                b.putInt("android:activity.windowingMode", 100)
                val cls = Class.forName(ZOOM_MGR)
                val mgr = cls.getMethod("getInstance").invoke(null) ?: return false
                val m = cls.methods.firstOrNull { it.name == "startZoomWindow" && it.parameterCount == 4 }
                if (m == null) { SLog.i("FlyH: 没有 startZoomWindow(4)"); return false }
                val ret = m.invoke(mgr, i, b, user, "com.coloros.smartsidebar")
                val ok = ZoomGate.zoomRetOk(ret)
                SLog.i("FlyH: zoomOpen ${i.component ?: i.`package`} u=$user ret=$ret ok=$ok")
                ok
            } catch (t: Throwable) {
                SLog.e("FlyH: zoomOpen 失败", t)
                false
            }
        }

        /** 以指定用户（分身）拉起 pkg/cls；用户 0 同 go。 */
        fun cloneLaunch(pkg: String, cls: String, user: Int) {
            val cn = ComponentName(pkg, cls)
            val i = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn)
            if (user <= 0) { go(i, pkg); return }
            zoomGen++
            side = fanSide()
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ZoomGate.request(pkg, user, object : ZoomGate.Opener {
                override fun open() { cloneLaunchNow(i, cn, pkg, user) }
            }, side)
        }

        /** 不排队：先以该用户开小窗，被拒则用 LauncherApps 全屏拉起 cls。 */
        fun cloneLaunchNow(i: Intent, cls: ComponentName, pkg: String, uid: Int) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (zoomOpen(i, uid)) return
            try {
                val c = ctx ?: Cfg.sysContext() ?: return
                val h = FrameworkExt.userHandleOf(uid) ?: return
                val la = c.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                la.startMainActivity(cls, h, null, null)
                SLog.i("FlyH: 分身全屏启动 $pkg u=$uid")
            } catch (t: Throwable) {
                SLog.e("FlyH: 分身启动失败 $pkg u=$uid", t)
            }
        }

        /** 限频：距上次扫描满 CLONE_EVERY_MS 才在后台线程扫一次分身应用。 */
        fun cloneTick() {
            val now = SystemClock.uptimeMillis()
            if (cloneBusy || (cloneAt != 0L && now - cloneAt < CLONE_EVERY_MS)) return
            cloneAt = now
            cloneBusy = true
            try {
                Thread(CloneR(), "Calrira-CloneScan").apply { isDaemon = true }.start()
            } catch (_: Throwable) {
                cloneBusy = false
            }
        }

        /** 列出分身用户的桌面应用，写 "clones"：每行 名称\u0001pkg#cls#user。 */
        fun cloneScan() {
            try {
                val c = Cfg.sysContext() ?: return
                val sb = StringBuilder()
                for (e in AppList.all(c)) {
                    if (e.user <= 0) continue
                    sb.append(e.label).append('\u0001').append(e.tag()).append('\n')
                }
                val s = sb.toString()
                if (s == lastClones) return
                lastClones = s
                Cfg.saveStr("clones", s)
                try { Cfg.writeStr("/data/system/calrira_cfg/clones", s) } catch (t: Throwable) { SLog.e("FlyH: 写 /data/system/calrira_cfg/clones 失败", t) }
                try { Cfg.gset("clones", s) } catch (t: Throwable) { SLog.e("FlyH: 写 Settings.Global clones 失败", t) }
                SLog.i("FlyH: 分身应用已更新 n=" + s.count { it == '\n' })
            } catch (t: Throwable) {
                SLog.e("FlyH: 分身扫描失败", t)
            } finally {
                cloneBusy = false
            }
        }

        private fun root(): Any? = try { Rt.get(wms ?: Hooks.wms(), "mRoot") } catch (_: Throwable) { null }

        fun taskById(id: Int): Any? {
            if (id <= 0) return null
            return try { Rt.callLoose(root(), "anyTaskForId", id) } catch (_: Throwable) { null }
        }

        fun topTask(): Any? = try { Rt.callNoArg(root(), "getTopDisplayFocusedRootTask") } catch (_: Throwable) { null }

        /** pkg 在该用户下的全屏任务（windowingMode 1）；user < 0 不限用户。 */
        fun fullscreenTaskOf(pkg: String, user: Int): Any? {
            try {
                for (t in Hooks.allRootTasks() ?: return null) {
                    if (t == null || Win.taskPkg(t) != pkg) continue
                    if (user >= 0 && Win.taskUid(t) / 100000 != user) continue
                    if ((Rt.callNoArg(t, "getWindowingMode") as? Int) == 1) return t
                }
            } catch (_: Throwable) {
            }
            return null
        }

        /** 应用图标；分身带系统角标，夜间用暗色版。 */
        fun icon(pkg: String, uid: Int, px: Int): Drawable? {
            val c = ctx ?: Cfg.sysContext() ?: return null
            return try {
                val night = Dark.isNight()
                val clone = if (uid > 0) Sug.cloneIconCircle(pkg, uid, px, false, night) else null
                if (clone != null) return BitmapDrawable(c.resources, clone)
                val d = c.packageManager.getApplicationIcon(pkg)
                if (night) FlyFan.darkIcon(d) else d
            } catch (_: Throwable) {
                null
            }
        }

        /** 收起气泡扇形与捕获层。 */
        fun hide() {
            val w = wm ?: (ctx?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
            for (v in arrayOf(cat, win)) {
                if (v != null) try { w?.removeViewImmediate(v) } catch (_: Throwable) {}
            }
            cat = null
            win = null
            items = null
            cnt = 0
            sel = -1
            st = 0
            try { FlyState.setOpen(false) } catch (_: Throwable) {}
        }

        /** 返回键 / 点空白：两种扇形都收起。 */
        fun close() {
            hide()
            try { FlyFanH.hide(true) } catch (_: Throwable) {}
        }

        fun pressDown(x: Float, y: Float) {
            st = 1
            sel = Bar.hit(x, y)
            items?.getOrNull(sel)?.let { Bar.press(it, true) }
        }

        fun pressUp() {
            items?.getOrNull(sel)?.let { Bar.press(it, false) }
            st = 0
        }

        /** 轻点：命中第 i 个气泡就启动扇形第 i 项（第 0 项为"更多"），没命中则关闭。 */
        fun tap(x: Float, y: Float) {
            val i = Bar.hit(x, y)
            if (i < 0) { close(); return }
            buzz()
            val key = (ctx ?: Cfg.sysContext())?.let { FlyFanH.pins(it).getOrNull(i) }
            close()
            launch(key)
        }
    }
}
