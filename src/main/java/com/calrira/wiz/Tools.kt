/*
 * Starts device tools on the phone's sidebar and system apps, and supplies the labels, glyphs and
 * icons that describe them. Tool ids enter through fire, or through fireFrom, which stores the id
 * in pend for firePend to run on a worker thread with the system context. fireNow tries fixed ids
 * first, then payment aliases, then the sidebar broadcast, then the when table, and each tool
 * starts an activity, a service, a broadcast or a reflected call. tags, names and icons are
 * parallel arrays that defs, label and icon read by a shared index. The recents list, the drawable
 * cache and the torch state are held in this singleton.
 */
package com.calrira.wiz

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent

import dalvik.system.PathClassLoader

import java.util.UUID

object Tools {
    /**
     * Cache of resolved tool drawables keyed by the id as passed in; null results are never
     * stored, so a failed lookup runs again on every call.
     */
    private val dcache = HashMap<String, Drawable>()

    /**
     * Hand-off slot for one tool id between fireFrom, which sets it, and firePend, which reads it;
     * a second request before the first is read replaces it.
     */
    @JvmField var pend: String? = null
    /**
     * Elapsed-realtime of the last recents refresh; zero means no refresh has happened yet, which
     * forces the next one.
     */
    @JvmField var recAt: Long = 0
    /**
     * Set by wantRecents to drop the 30-second throttle for the next refresh only; refreshRecents
     * clears it when it refreshes.
     */
    @JvmField var recWanted = false
    @JvmStatic fun wantRecents() { recWanted = true }
    @JvmStatic fun refreshRecents(ctx: Context, force: Boolean) {
        val sleeping = Cfg.sleepingNow()
        try {
        if (sleeping) return
        val now = SystemClock.elapsedRealtime()
        // Example: with recAt at 100000 and now at 125000, the gap of 30000 is not reached and
        // nothing happens unless force is set or recWanted made the gap 0.
        val gap = if (recWanted) 0L else 30_000L
        if (force || recAt == 0L || now - recAt >= gap) { recWanted = false; recAt = now; fallbackRecents(ctx)
            SLog.i("Tools: 已刷新最近应用 force=$force gap=$gap") }
    } catch (t: Throwable) { SLog.e("Tools: 刷新最近应用失败", t) } }
    /**
     * Rebuilds the recents string from the system's recent tasks and writes the same text to three
     * stores, so readers in other processes see the same list.
     */
    @JvmStatic fun fallbackRecents(ctx: Context) {
        try {
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return
            // Asks for up to 40 tasks; a null service or a null list ends the method quietly.
            val tasks = am.getRecentTasks(40, 2) ?: return
            val pm = ctx.packageManager
            val seen = HashSet<String>()
            val sb = StringBuilder()
            var n = 0
            // 最多收集 12 个不同的应用，跳过系统界面、桌面和本应用
            while (n < tasks.size && seen.size < 12) {
                val pkg = tasks[n]?.baseIntent?.component?.packageName
                // seen.add runs last, so a package is counted only after passing the other
                // filters, and duplicates from several tasks of one app are dropped.
                if (pkg != null && pkg != "android" && pkg != "com.android.systemui" && pkg != BuildConfig.APPLICATION_ID
                    && !pkg.contains("launcher") && seen.add(pkg)) {
                    // A package whose label cannot be read still counts toward the 12 in seen but
                    // is left out of the text.
                    val lb = try { pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString() } catch (t: Throwable) { null }
                    if (!lb.isNullOrEmpty()) { sb.append(lb); sb.append('\u0001'); sb.append(pkg); sb.append('\n') }
                }
                n++
            }
            // An empty result leaves every store holding its previous list; each write has its own
            // try, so a failed write does not stop the next one.
            if (sb.length > 0) {
                val s = sb.toString()
                Cfg.saveStr("recents", s)
                try { Cfg.writeStr("/data/system/calrira_cfg/recents", s) } catch (t: Throwable) { SLog.e("Tools: 写 /data/system/calrira_cfg/recents 失败(引索条/面板会拿到旧数据)", t) }
                try { Cfg.gset("recents", s) } catch (t: Throwable) { SLog.e("Tools: 写 Settings.Global recents 失败(App 进程会拿到旧数据)", t) }
                SLog.i("Tools: 最近应用回退系统最近任务 n=" + seen.size)
            } else SLog.i("Tools: 系统最近任务也是空的")
        } catch (t: Throwable) { SLog.e("Tools: 系统最近任务回退失败", t) }
    }
    /**
     * Returns false for a null context or id; capture tools get true at once and run after 220 ms
     * on the main looper, so their real result is only logged.
     */
    @JvmStatic fun fire(ctx: Context?, id: String?): Boolean {
        if (ctx == null || id == null) return false
        SLog.i("fire $id"); if (Tools.captureTool(id)) { val r = Runnable { SLog.i("fire 延后触发（等菜单窗口消失）" + id); fireNow(ctx, id) }; Handler(Looper.getMainLooper()).postDelayed(r, 220L); return true }; return fireNow(ctx, id) }
    /**
     * Reads the "id" extra; a null id starts nothing.
     */
    @JvmStatic fun fireFrom(it: Intent) { val id = try { it.getStringExtra("id") } catch (t: Throwable) { SLog.e("Fly: 工具请求异常", t); null }
        if (id != null) { pend = id; Thread(ToolR()).start() } }
    /**
     * Runs the pending id with Cfg.sysContext and logs the result; a null context returns without
     * firing, and pend is not cleared here.
     */
    @JvmStatic fun firePend() { val id = try { pend } catch (t: Throwable) { SLog.e("Fly: 工具执行失败", t); return }
        if (id != null) { val ctx = Cfg.sysContext() ?: return
        SLog.i("Fly: 工具 $id ret=${fire(ctx, id)}") } }
    /**
     * Order matters: the fixed ids, then payment aliases, then the sidebar list, then the when
     * table; the first match wins and any id that nothing matches returns false.
     */
    private fun fireNow(ctx: Context, id: String): Boolean {
     if ("flashlight" == id) return toolTorch(ctx)
     if ("timer" == id) return toolTimer(ctx)
     if ("media_next" == id) return toolMedia(ctx, KeyEvent.KEYCODE_MEDIA_NEXT)
     if ("media_prev" == id) return toolMedia(ctx, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
     // The payment panel opens 180 ms later on the main looper, and true is returned before it
     // shows.
     if ("aggregate_payment" == id) { Handler(Looper.getMainLooper()).postDelayed(Runnable { PayPanel.show() }, 180L); return true }
     // A cloned payment alias is activated and started through payClone, and its result is
     // returned; a non-clone alias is only activated and then falls through to the id checks
     // below.
     if (Pay.isAlias(id) && Pay.isClone(id)) { Pay.activate(id); return payClone(ctx, id) }
     if (Pay.isAlias(id)) Pay.activate(id)
     if ("wechat_paycode" == id) { FlyH.launch("com.tencent.mm#com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI"); return true }
     if ("wechat_scan" == id) { FlyH.launch("com.tencent.mm#com.tencent.mm.plugin.scanner.ui.BaseScanUI"); return true }
     // The !! throws when Pay has no intent for the id, and fire passes that exception on to its
     // caller.
     if ("alipay_paycode" == id) { val aIn = Pay.intentFor(id)!!; FlyH.go(aIn, "com.eg.android.AlipayGphone"); return true }
     if ("alipay_scan" == id) { val aIn = Pay.intentFor(id)!!; FlyH.go(aIn, "com.eg.android.AlipayGphone"); return true }
     // The four payment ids in viaSidebar are matched above, so from here this path only sees the
     // other ids in that list.
     if (runViaSidebar(ctx, id)) return true
     if ("transfer_dock" == id) return dock(ctx)
        return when (id) {
         "screen_shot" -> shot(ctx, "EdgePanel")
         "screen_shot_area" -> shot(ctx, "AreaScreenshot_smartsidebar")
         "screen_record" -> rec(ctx, false)
         "screen_record_area" -> rec(ctx, true)
         "sound_record" -> snd(ctx)
         "voice_to_text" -> svc(ctx, "com.coloros.accessibilityassistant", "action.oplus.accessibilityassistant.subtitle.video")
         "global_translation" -> trans(ctx)
         "translation" -> tra(ctx)              // 翻译 -> compass
         "breeno_screen_identify" -> dir(ctx, "full_screen_ocr", true)   // 识屏
         "recognize_bg_music" -> dir(ctx, "recognize_bgm", false)        // 听歌识曲
         "quick_notes" -> memo(ctx)             // 快速备忘录
         else -> false } }
    /**
     * Index i of tags, names and icons describes the same tool, and each array holds 26 entries;
     * an entry added to one array must be added to the other two at the same index.
     */
    @JvmStatic fun tags() = arrayOf("tool#screen_shot","tool#screen_shot_area","tool#screen_record","tool#screen_record_area",
        "tool#aggregate_payment","tool#sound_record","tool#voice_to_text","tool#global_translation","tool#translation",
        "tool#breeno_screen_identify","tool#recognize_bg_music","tool#quick_notes",
        "tool#transfer_dock","tool#recent_files","tool#clean_storage","tool#wechat_scan","tool#wechat_paycode",
        "tool#alipay_scan","tool#alipay_paycode","tool#music_mss_panel","tool#omoji_effect","tool#read_article",
        "tool#flashlight","tool#timer","tool#media_prev","tool#media_next")
    @JvmStatic fun names() = arrayOf("截屏","区域截屏","屏幕录制","区域录制","聚合支付","录音","语音转文","全局翻译","翻译","识屏","听曲识别","快速备忘",
        "中转站","最近文件","清理存储","微信扫一扫","微信支付","支付宝扫一扫","支付宝付款","声音分轨","Omoji 特效","AI 妙听","手电筒","计时器","上一首","下一首")
    @JvmStatic fun icons() = arrayOf("✂", "▣", "⏺", "▣", "¥", "🎙", "🎙", "文A", "文A", "👁", "👁", "📝",
        "🗂", "📁", "🧹", "💬", "💰", "🔍", "💳", "🎵", "😀", "🎧", "🔦", "⏱", "⏮", "⏭")
    @JvmStatic fun defs(): Array<String> { val n = names(); val t = tags(); val i = icons(); return Array(n.size) { "${n[it]}\u0001${t[it]}\u0001${i[it]}" } }
    /**
     * Needs the "tool#" form: "tool#screen_shot" gives "截屏", while a bare "screen_shot" gives
     * index -1 and returns the id unchanged.
     */
    @JvmStatic fun label(id: String): String = names().getOrElse(idxOf(id)) { id }
    @JvmStatic fun icon(id: String): String = icons().getOrElse(idxOf(id)) { "•" }
    private fun idxOf(id: String): Int = try { tags().indexOf(id) } catch (t: Throwable) { -1 }
    @JvmStatic fun refreshRecents(ctx: Context) = refreshRecents(ctx, false)
    /**
     * Ids handed to the sidebar package as an "alias" broadcast instead of being started here.
     */
    private val viaSidebar = arrayOf("recent_files","clean_storage","wechat_scan","wechat_paycode",
        "alipay_scan","alipay_paycode","music_mss_panel","omoji_effect","read_article")
    /**
     * Example: "tool#quick_notes" becomes "quick_notes", and an id without the prefix is returned
     * as it is.
     */
    private fun aliasOf(id: String): String = try { // 去掉 "tool#" 前缀
        if (id.startsWith("tool#")) id.substring(5) else id } catch (t: Throwable) { id }
    private fun runViaSidebar(ctx: Context, id: String): Boolean {
        if (id !in viaSidebar) return false
        // The broadcast goes to the sidebar package only; true means it was sent, not that the
        // tool ran.
        return try { ctx.sendBroadcast(Intent(SideDock.ACTION_TOOLRUN).putExtra("alias", id).setPackage("com.coloros.smartsidebar"))
            SLog.i("Tools: 转交侧边栏启动 " + id); true } catch (t: Throwable) { SLog.e("Tools: 转交侧边栏失败 $id", t); false } }
    /**
     * Tools that capture or read the screen, which fire delays.
     */
    private fun captureTool(id: String): Boolean = id == "screen_shot" || id == "screen_shot_area" || id == "screen_record" || id == "screen_record_area" || id == "breeno_screen_identify" || id == "global_translation" || id == "translation"
    /**
     * Uses the first note package if installed, otherwise the second, and passes the sidebar
     * package as path and caller.
     */
    private fun memo(ctx: Context): Boolean = try {
        val pkg = pick(ctx, "com.coloros.note", "com.oneplus.note")
        act(ctx, Intent("action.nearme.note.quicknote").setPackage(pkg).putExtra("path", "com.coloros.smartsidebar").putExtra("caller", "com.coloros.smartsidebar").putExtra("touchToolType", false)) } catch (t: Throwable) { false }
    /**
     * Starts the direct service as a foreground service with cmd as its entrance function;
     * building the intent fails to false, but an exception from starting the service reaches the
     * caller.
     */
    private fun dir(ctx: Context, cmd: String, translucent: Boolean): Boolean {
        val i = try { Intent("oplus.intent.action.DIRECT_SIDEBAR_SERVICE").setPackage("com.coloros.colordirectservice")
            .putExtra("extra_entrance_function", cmd) } catch (t: Throwable) { return false }
        // The non-translucent form names the calling package; the translucent form names the
        // triggering app and a touch point of 0,0.
        if (!translucent) i.putExtra("from_package", "com.coloros.smartsidebar")
        else i.putExtra("triggered_app", "com.coloros.smartsidebar").putExtra("first_point_down_x", 0f).putExtra("first_point_down_y", 0f)
        ctx.startForegroundService(i); return true }
    /**
     * getApplicationInfo throws when the package is not installed, which gives false here.
     */
    private fun have(ctx: Context, pkg: String): Boolean =
        try { ctx.packageManager.getApplicationInfo(pkg, 0) != null } catch (t: Throwable) { false }
    /**
     * Loads ic_pay_aggregate from this app's own resources by name; a missing resource gives id 0
     * and returns null.
     */
    private fun payAgg(ctx: Context): Drawable? = try {
        val o = ctx.packageManager.getResourcesForApplication(BuildConfig.APPLICATION_ID)
        val rid = o.getIdentifier("ic_pay_aggregate", "drawable", BuildConfig.APPLICATION_ID)
        if (rid > 0) o.getDrawable(rid, null) else null } catch (t: Throwable) { null }
    /**
     * Needs an intent, a package and a uid above zero from Pay; any missing part returns false
     * before anything launches.
     */
    private fun payClone(ctx: Context, alias: String): Boolean { return try {
        val i = Pay.intentFor(alias) ?: return false
        val pkg = Pay.pkgFor(alias) ?: return false
        val uid = Pay.uidOf(alias); if (uid <= 0) return false
        // The intent's own component is used when set; otherwise the package's first launcher
        // activity is used, and false is returned if there is none.
        val cls = i.component ?: ComponentName(pkg, launchCls(ctx, pkg)?: return false)
        FlyH.cloneLaunchNow(i, cls, pkg, uid); SLog.i("Tools: 分身支付 " + alias); true } catch (t: Throwable) { SLog.e("Tools: 分身支付失败", t); false } }
    /**
     * Checks the cache under its lock, loads outside the lock, then stores the result; null
     * context or id returns null.
     */
    @JvmStatic fun drawable(ctx: Context?, id: String?): Drawable? {
        if (ctx == null || id == null) return null
        synchronized(dcache) { dcache[id]?.let { return it } }
        val r = drawableRaw(ctx, id)
        // When the cache holds more than 64 entries it is emptied before the insert, so it never
        // grows past 65 entries.
        if (r != null) synchronized(dcache) { if (dcache.size > 64) dcache.clear(); dcache[id] = r }
        return r
    }
    /**
     * Accepts both "tool#x" and "x" forms, and anything after '@' is ignored when picking the key.
     */
    @JvmStatic fun drawableRaw(ctx: Context?, id: String): Drawable? {
        var d: Drawable? = null
        if (ctx != null) {
            try {
                // Example: "tool#screen_shot@2" gives alias "screen_shot@2" and key "screen_shot".
                val aid = aliasOf(id); val k = aid.substringBefore('@')
                if ("aggregate_payment" == k) return payAgg(ctx)
                Glyphs.tool(k)?.let { return it }
                val tres = resNames(k)
                val pm = ctx.packageManager
                if (tres != null && pm != null) {
                    val res = pm.getResourcesForApplication("com.coloros.smartsidebar")
                    // Candidate resource names are tried in order in the sidebar package, and the
                    // first one that exists wins.
                    for (nm in tres) { val rid = res.getIdentifier(nm, "drawable", "com.coloros.smartsidebar"); if (rid > 0) { d = res.getDrawable(rid); if (d != null) break } }
                }
            } catch (t: Throwable) { SLog.i("icon ERR " + t); return null }
        }
        SLog.i("icon " + id + " -> " + d)
        return d
    }
    /**
     * Returns null for a null drawable, a size of zero or less, or any failure.
     */
    @JvmStatic fun round(draw: Drawable?, size: Int): Bitmap? {
        if (draw == null || size <= 0) return null
        return try { val src = Sug.drawableToBitmap(draw, size) ?: return null
            val o = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            // Example: size 96 draws a circle at center 48,48 with radius 48, so the corners stay
            // transparent.
            o?.let { Canvas(it).drawCircle(size * 0.5f, size * 0.5f, size * 0.5f, Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }) }
            o } catch (t: Throwable) { null } }
    /**
     * Opens the translation compass activity with CLEAR_TOP; failures are only logged.
     */
    private fun fireAct(ctx: Context, pkg: String) {
        try {
            val i = Intent("coloros.intent.action.TRANSLATION.COMPASS").setPackage(pkg)
                .putExtra("extra_from_package", "com.coloros.smartsidebar").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ctx.startActivity(i)
        } catch (t: Throwable) { SLog.e("Tools: 翻译 Activity 失败", t) }
    }
    /**
     * The package is the first recorder if installed, else the second, without checking that the
     * second exists.
     */
    private fun snd(ctx: Context): Boolean {
        val pkg: String
        val i: Intent
        try {
            pkg = pick(ctx, "com.coloros.soundrecorder", "com.oneplus.soundrecorder")
            i = Intent("com.oplus.soundrecorder.open_quick_recording").setPackage(pkg)
        } catch (t: Throwable) { return false }
        // When no activity handles the quick-recording action, the intent is pointed at an
        // explicit transparent activity instead.
        if (ctx.packageManager.resolveActivity(i, 0) == null) i.setComponent(ComponentName(pkg, "com.coloros.soundrecorder.TransparentActivity"))
        return act(ctx, i) }
    /**
     * The component is "<pkg>.MainActivity" in whichever recorder package pick chose.
     */
    private fun rec(ctx: Context, area: Boolean): Boolean {
        val i = try { val pkg = pick(ctx, "com.oplus.screenrecorder", "com.coloros.screenrecorder")
            Intent().setComponent(ComponentName(pkg, "$pkg.MainActivity")).putExtra("recorder_entrance", "SystemUIScreenAssistant") } catch (t: Throwable) { return false }
        // Area recording is the same intent plus a flag.
        if (area) i.putExtra("use_area_record", true)
        return act(ctx, i) }
    /**
     * Sends the same global-translation service request at 250 ms and again at 1100 ms, and
     * returns true before either is sent.
     */
    private fun trans(ctx: Context): Boolean {
        val p = transPkg(ctx) ?: run { SLog.i("Tools: 没有可用的翻译应用"); return false }
        val h = Handler(Looper.getMainLooper())
        h.postDelayed(Runnable { SLog.i("Tools: 直接发翻译 service (1) pkg=" + p); fireService(ctx, p, true) }, 250L)
        h.postDelayed(Runnable { SLog.i("Tools: 再发翻译 service (2) pkg=" + p); fireService(ctx, p, true) }, 1100L); return true
    }
    /**
     * Three fallbacks in order: a zoom window on the compass action, a normal launch by
     * "pkg#class" tag, then a plain activity start; once a package is found, the result is always
     * true.
     */
    private fun tra(ctx: Context): Boolean {
        val p = transPkg(ctx) ?: run { SLog.i("Tools: 没有可用的翻译应用"); return false }
        forceResizable(ctx)
        if (fireActZoom(ctx, p)) { SLog.i("Tools: 翻译已用小窗打开(COMPASS) pkg=" + p); return true }
        val lc = launchCls(ctx, p)
        if (lc != null) { val tag = "$p#$lc"; SLog.i("Tools: 翻译按普通 app 启动 tag=" + tag); FlyH.launch(tag); return true }
        SLog.i("Tools: 翻译没有桌面入口，直接开 Activity"); fireAct(ctx, p); return true
    }
    /**
     * Returns the first installed package of the three, checked in order.
     */
    private fun transPkg(ctx: Context): String? {
        val a = arrayOf("com.oplus.translate", "com.coloros.translate", "com.coloros.ocrscanner")
        for (p in a) if (have(ctx, p)) return p; return null }
    /**
     * Writing a global setting throws without the right to write secure settings, and that is only
     * logged.
     */
    private fun forceResizable(ctx: Context) { try { Settings.Global.putInt(ctx.contentResolver, "force_resizable_activities", 1); SLog.i("Tools: 已开 force_resizable_activities") } catch (t: Throwable) { SLog.e("Tools: 开 force_resizable_activities 失败", t) } }
    /**
     * Returns false when no activity resolves the action; otherwise it returns FlyH.zoomOpen's
     * result.
     */
    private fun fireActZoom(ctx: Context, pkg: String): Boolean {
        return try {
            forceResizable(ctx)
            val i = Intent("coloros.intent.action.TRANSLATION.COMPASS").setPackage(pkg)
                .putExtra("extra_from_package", "com.coloros.smartsidebar").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (ctx.packageManager.resolveActivity(i, 0) == null) { SLog.i("Tools: 翻译 Activity 不存在 pkg=" + pkg); false } else FlyH.zoomOpen(i, 0)
        } catch (t: Throwable) { SLog.e("Tools: 翻译小窗异常", t); false } }
    /**
     * Returns the class name of the first launcher activity in the package, or null when there is
     * none or the query throws.
     */
    private fun launchCls(ctx: Context, pkg: String): String? { try { val pm = ctx.packageManager
        val mi = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0)
        if (mi.size > 0) { val ai = mi[0]?.activityInfo; if (ai != null) return ai.name } } catch (t: Throwable) {}; return null }
    /**
     * fgs picks startForegroundService over startService; trans always passes true.
     */
    private fun fireService(ctx: Context, pkg: String, fgs: Boolean) {
        try { val i = Intent("oplus.intent.action.GLOBAL_TRANSLATION").setPackage(pkg).putExtra("extra_from_package", "com.coloros.smartsidebar")
            if (fgs) ctx.startForegroundService(i) else ctx.startService(i); SLog.i("Tools: 已发翻译 service fgs=$fgs pkg=$pkg") } catch (t: Throwable) { SLog.e("Tools: 翻译 service 发送失败 fgs=$fgs", t) }
    }
    private fun svc(ctx: Context, pkg: String, action: String): Boolean = try {
        ctx.startForegroundService(Intent(action).setPackage(pkg)); true } catch (t: Throwable) { false }
    /**
     * Any failure, including a missing audio service, is logged and returns false.
     */
    private fun toolMedia(ctx: Context, code: Int): Boolean = try {
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val t = SystemClock.uptimeMillis()
        val K0 = KeyEvent.ACTION_DOWN
        val K1 = KeyEvent.ACTION_UP
        // The down and up events share one timestamp and are sent in that order so that the pair
        // makes one key press.
        am.dispatchMediaKeyEvent(KeyEvent(t, t, K0, code, 0))
        am.dispatchMediaKeyEvent(KeyEvent(t, t, K1, code, 0))
        SLog.i("Tools: media key " + code); true } catch (t: Throwable) { SLog.e("Tools: media key 失败", t); false }
    /**
     * Asks for a 300-second timer through the standard set-timer action.
     */
    private fun toolTimer(ctx: Context): Boolean = try {
        act(ctx, Intent("android.intent.action.SET_TIMER").putExtra("android.intent.extra.alarm.LENGTH", 300).putExtra("android.intent.extra.alarm.MESSAGE", "5 分钟")) } catch (t: Throwable) { SLog.e("Tools: 计时器失败", t); false }
    /**
     * The camera manager is cached in Sug.cam on first use.
     */
    private fun toolTorch(ctx: Context): Boolean = try {
        val cm = Sug.cam ?: (ctx.getSystemService(Context.CAMERA_SERVICE) as CameraManager).also { Sug.cam = it }
        // When Sug.torchId is null, the first camera reporting an available flash is looked up on
        // each call.
        val idHit = Sug.torchId ?: findFlashId(cm).getOrNull()
        val id = idHit ?: run { SLog.i("Tools: 手电筒 没有可用闪光灯"); return false }
        // torchOn is local state only and is flipped before the call, so the next toggle assumes
        // this one took effect.
        torchOn = !torchOn
        cm.setTorchMode(id, torchOn)
        SLog.i("Tools: 手电筒 " + torchOn); true } catch (t: Throwable) { SLog.e("Tools: 手电筒失败", t); false }
    @Volatile private var torchOn = false
    /**
     * success(null) means no camera has a flash and failure means the query threw; getOrNull turns
     * both into null.
     */
    private fun findFlashId(cm: CameraManager): Result<String?> = try {
        val useHit = cm.cameraIdList.firstOrNull { cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true }
        Result.success(useHit) } catch (t: Throwable) { Result.failure(t) }
    /**
     * Returns b whenever a is missing, without checking b.
     */
    private fun pick(ctx: Context, a: String, b: String) = if (have(ctx, a)) a else b
    /**
     * Broadcasts the dock action with an added intent flag; true means only that the broadcast was
     * sent.
     */
    private fun dock(ctx: Context): Boolean = try {
        val i = Intent(SideDock.ACTION); i.addFlags(0x01000000); ctx.sendBroadcast(i)
        SLog.i("Tools: 已请求呼出中转站"); true } catch (t: Throwable) { SLog.e("Tools: 呼出中转站失败", t); false }
    /**
     * NEW_TASK is added because the context may not be an activity; any start failure returns
     * false.
     */
    private fun act(ctx: Context, i: Intent): Boolean = try {
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); ctx.startActivity(i); true } catch (t: Throwable) { false }
    // 优先反射 OplusLongshotUtils 截屏，拿不到时走直达服务
    private fun shot(ctx: Context, src: String): Boolean {
        // If the first loader lookup throws, the method returns false without trying the direct
        // service; src also becomes the direct-service command.
        var cl = try { Rt.cls(loader(ctx), "com.oplus.screenshot.OplusLongshotUtils") } catch (t: Throwable) { return false }
        if (cl == null) cl = Rt.cls(ui(), "com.oplus.screenshot.OplusLongshotUtils")
        if (cl != null && tryShot(cl, ctx, src)) return true
        return dir(ctx, src, true)
    }
    /**
     * Finds a static getScreenshotManager(Context) and the manager's takeScreenshot(Bundle) by
     * reflection.
     */
    private fun tryShot(cl: Class<*>, ctx: Context, src: String): Boolean {
        val getM = Rt.method(cl, "getScreenshotManager", Context::class.java) ?: return false
        try {
            // The manager comes from a static call, so the receiver is null.
            val mgr = Rt.invoke(getM, null, ctx) ?: return false
            val takeM = Rt.method(mgr.javaClass, "takeScreenshot", Bundle::class.java) ?: return false
            val b = Bundle(); b.putString("screenshot_relation_id", UUID.randomUUID().toString())
            b.putLong("screenshot_start_time", SystemClock.uptimeMillis()); b.putString("screenshot_source", src)
            b.putBoolean("statusbar_visible", false); b.putBoolean("navigationbar_visible", false)
            b.putBoolean("global_action_visible", false); b.putBoolean("screenshot_orientation", false)
            // Errors from takeScreenshot itself are swallowed, so true is returned once both
            // methods are found.
            try { Rt.invoke(takeM, mgr, b) } catch (e: Throwable) {}
            return true } catch (t: Throwable) { return false }
    }
    /**
     * Tries the class loader from Hooks.CL, then the context's loader, then the loader of this
     * object.
     */
    private fun loader(ctx: Context?): ClassLoader? {
        val hooked = try { Hooks.CL } catch (t: Throwable) { null }
        if (hooked != null) return hooked
        val own = try { ctx?.classLoader } catch (t: Throwable) { null }
        return own ?: classLoader() }
    /**
     * Builds a new loader over the SystemUI apk path on every call, with the system class loader
     * as parent.
     */
    private fun ui(): ClassLoader? = try { PathClassLoader("/system_ext/priv-app/SystemUI/SystemUI.apk", ClassLoader.getSystemClassLoader()) } catch (t: Throwable) { null }
    private fun classLoader(): ClassLoader? = Tools::class.java.classLoader
     /**
      * Maps a tool key to drawable names in the sidebar package, in order of preference; unknown
      * keys give null.
      */
     private fun resNames(k: String): Array<String>? = try { when (k) {
            "transfer_dock" -> arrayOf("ic_transfer_dock_icon","ic_file_dock"); "recent_files" -> arrayOf("ic_recent_file"); "clean_storage" -> arrayOf("coloros_ep_tool_clean_storage")
            "wechat_scan" -> arrayOf("coloros_ep_tool_wechat_scan"); "wechat_paycode" -> arrayOf("coloros_ep_tool_wechat_paycode")
            "alipay_scan" -> arrayOf("coloros_ep_tool_alipay_scan"); "alipay_paycode" -> arrayOf("coloros_ep_tool_alipay_paycode")
            "music_mss_panel" -> arrayOf("coloros_ep_tool_music_msspanel");  "omoji_effect" -> arrayOf("coloros_ep_tool_omoji")
            "read_article" -> arrayOf("coloros_ep_tool_read_article_new"); "screen_shot" -> arrayOf("coloros_ep_tool_screen_shot")
            "screen_shot_area" -> arrayOf("coloros_ep_tool_screen_shot_area"); "screen_record" -> arrayOf("coloros_ep_tool_screen_record")
            "screen_record_area" -> arrayOf("coloros_ep_tool_screen_record_area"); "sound_record" -> arrayOf("coloros_ep_tool_sound_record")
            "voice_to_text" -> arrayOf("coloros_ep_tool_smart_voice","coloros_ep_tool_voice_to_text","coloros_ep_tool_subtitle_transfer")
            "global_translation" -> arrayOf("coloros_ep_tool_global_translation","coloros_ep_tool_box_selected_translation","coloros_ep_tool_screen_translation")
            "translation" -> arrayOf("coloros_ep_tool_translate"); "breeno_screen_identify" -> arrayOf("coloros_ep_tool_breeno_screen_identify_new")
            "recognize_bg_music" -> arrayOf("coloros_ep_tool_recognize_bgm"); "quick_notes" -> arrayOf("coloros_ep_tool_quick_notes_os13","coloros_ep_tool_quick_notes")
            else -> null
        } } catch (t: Throwable) { null }
}
