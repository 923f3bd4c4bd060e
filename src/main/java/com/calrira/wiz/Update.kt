/*
 * Checks the releases Atom feed of a GitHub repository for a build newer than CUR_CODE, downloads
 * that APK into the cache directory with resume support, and hands it to the system package
 * installer. Results are written into Compose state fields and into one system notification.
 * check() runs on a background thread and tries each base from bases() in turn. It takes the first
 * tag in the feed, derives latestCode and sets apkPath, which download() requires, so a check must
 * succeed before any download. The download thread appends to one cache file using an HTTP Range
 * request and stops when the volatile paused flag is set. Meanwhile busy and running make check()
 * and download() return early while their threads are active.
 */
package com.calrira.wiz

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

// ============================================================================
// 应用内检查/下载 GitHub Release 更新(面板 + 系统通知双入口)
// ============================================================================
object Update {

    /**
     * All three actions are sent to UpdateReceiver through actionIntent: install is the tap target
     * of the finished notification, and pause and resume are its buttons.
     */
    const val ACTION_INSTALL = BuildConfig.APPLICATION_ID + ".UPDATE_INSTALL"
    const val ACTION_PAUSE = BuildConfig.APPLICATION_ID + ".UPDATE_PAUSE"
    const val ACTION_RESUME = BuildConfig.APPLICATION_ID + ".UPDATE_RESUME"

    /**
     * OWNER and REPO are appended after every base, both for the feed and for the APK download
     * path.
     */
    private const val OWNER = "ExampleOwner"
    private const val REPO = "calrira-window"

    /** 当前版本数字。 */
    private const val CUR_CODE = 4558
    /** 当前版本显示名(如 4.0-4558)。 */
    private const val CUR_NAME = "4.0-4558"
    /** 已看新功能公告的版本号持久化键(仅记数字,跨版本比较粗暴但可靠)。 */
    private const val K_SEEN_VERSION = "calrira_seen_version"

    /**
     * Flow as set in this object: IDLE to CHECKING, then UP_TO_DATE, AVAILABLE or ERROR. AVAILABLE
     * leads to DOWNLOADING, which can switch with PAUSED and ends in READY or ERROR.
     * cancelDownload returns to IDLE.
     */
    enum class Phase { IDLE, CHECKING, UP_TO_DATE, AVAILABLE, DOWNLOADING, PAUSED, READY, ERROR }

    /**
     * These are snapshot state, so the UI recomposes when the worker threads assign them. Only
     * this object can set them, except panelVisible, which is public.
     */
    var phase by mutableStateOf(Phase.IDLE)
        private set
    var latestName by mutableStateOf("")
        private set
    /**
     * Holds the digits after the first '-' in the tag, or 0; it is compared with CUR_CODE.
     */
    var latestCode by mutableIntStateOf(0)
        private set
    var message by mutableStateOf("")
        private set
    /**
     * Ranges 0 to 100. download() resets the message only when this is 0, so a resumed download
     * keeps its percentage text.
     */
    var progress by mutableIntStateOf(0)
        private set
    var latestNotes by mutableStateOf("")
        private set
    var panelVisible by mutableStateOf(false)

    /**
     * Set by attach(). download, pause, cancelDownload and the default install path do nothing, or
     * skip that step, while it is null.
     */
    private var appCtx: Context? = null
    /**
     * A path relative to a base. check() clears it and sets it only when a tag is found.
     */
    private var apkPath: String? = null
    var permissionRequester: (() -> Unit)? = null
    /**
     * True from download() until the finally of downloadApkFile; check() also refuses to start
     * while it is set.
     */
    @Volatile private var running = false
    /**
     * The download loop reads this once per buffer. pause() keeps the partial file for resuming,
     * and cancelDownload() deletes it.
     */
    @Volatile private var paused = false
    /**
     * True from the start of check() until its thread's finally.
     */
    private var busy = false
    /** 后台检查 finally 时:发现新版则面板已打开,否则在此放出面板。 */
    private var openPanelWhenDone = false

    // 更新源:persist.calrira.update_api 可覆盖 GitHub 入口;不通时再走代理。
    private fun bases(): List<String> {
        // Any failure while reading the property counts as no override, so GitHub stays the
        // primary base.
        val custom = try { Cfg.getProp("persist.calrira.update_api", "") } catch (_: Throwable) { "" }.trim()
        // Trailing slashes are trimmed because every path appended later starts with "/".
        val primary = if (custom.isEmpty()) "https://github.com" else custom.trimEnd('/')
        // distinct() stops the same base being tried twice when the override equals the fallback.
        return listOf(primary, "https://gh-proxy.com/https://github.com").distinct()
    }

    private const val CH_ID = "calrira_update"

    /**
     * The same id is used for progress, completion and cancel, so each notify replaces the
     * previous notification.
     */
    private const val NID = 20309

    /** 预取的当前版本更新日志(进入确认页前已取好即可秒显)。 */
    @Volatile private var changelogCache: String? = null

    /**
     * 是否展示「更新日志 / 新功能」:当前版本与上次看过的版本不同才弹。
     * 首装(从未记录)也会弹一次引导;记 CUR_CODE 而非名字,跨版本恒可比。
     * @return 当前版本是否与上次看过的版本不同(即应展示当前版本更新日志)
     */
    fun shouldShowChangelog(): Boolean = seenVersion() != CUR_CODE

    /**
     * 上次看过的版本号(解析失败/未记录退 0)。
     * @return 已记录的版本号,无效时为 0
     */
    private fun seenVersion(): Int {
        // A stored " 4558 " trims to 4558 and matches CUR_CODE. A missing or non-numeric value
        // gives 0, which differs from CUR_CODE, so the changelog is shown.
        return try {
            Cfg.getStrFresh(K_SEEN_VERSION, "0").trim().toIntOrNull() ?: 0
        } catch (e: Throwable) {
            0
        }
    }

    /**
     * Save errors are swallowed, so in that case the changelog shows again next time.
     */
    fun markChangelogShown() {
        try { Cfg.saveStr(K_SEEN_VERSION, CUR_CODE.toString()) } catch (_: Throwable) {}
    }

    /**
     * 当前版本的更新日志;失败退空串。
     * @return 当前版本的更新日志正文
     */
    fun notesForCurrent(): String {
        // fetchNotes already catches errors per base; this catch covers anything else it throws.
        return try { fetchNotes(CUR_NAME) } catch (_: Throwable) { "" }
    }

    /**
     * 需要展示更新日志时后台预取一次。
     */
    fun prefetchChangelog() {
        // 需展示日志且无缓存才起后台预取(避免重复拉取)
        if (!shouldShowChangelog() || changelogCache != null) return
        // On failure the cache becomes "" rather than null, so later calls do not fetch again and
        // cachedChangelog() returns "".
        Thread {
            changelogCache = try { fetchNotes(CUR_NAME) } catch (e: Throwable) { "" }
            SLog.i("Update: 更新日志预取完成 len=" + changelogCache!!.length)
        }.start()
    }

    /**
     * @return 预取好的更新日志(未预取为 null)
     */
    fun cachedChangelog(): String? = changelogCache

    /**
     * Keeping the application context means this long-lived object holds no Activity. A null ctx
     * keeps the earlier value.
     */
    fun attach(ctx: Context?) {
        if (ctx != null) appCtx = ctx.applicationContext
    }

    /** 后台检查:有更新时放出面板,无更新不打扰。 */
    fun autoCheck(ctx: Context?) {
        // openPanelWhenDone is false, so the panel appears only on AVAILABLE, where check() opens
        // it itself.
        attach(ctx)
        if (busy) return
        check(openPanelWhenDone = false)
    }

    /** 检查并在完成后放出面板:发现新版弹确认更新页,否则弹面板显示结果。 */
    fun checkAndShow() {
        if (busy) {
            // 已在检查中:把面板放出来看进度即可
            panelVisible = true
            return
        }
        check(openPanelWhenDone = true)
    }

    /**
     * A call during a check or download only reveals the panel when asked to. Otherwise result
     * fields are reset before the thread starts, so the UI shows CHECKING with no stale tag.
     */
    fun check(openPanelWhenDone: Boolean = false) {
        if (busy || running) { if (openPanelWhenDone) panelVisible = true; return }
        this.openPanelWhenDone = openPanelWhenDone
        busy = true
        phase = Phase.CHECKING
        message = "正在检查…"
        latestName = ""
        latestCode = 0
        latestNotes = ""
        // Cleared so download() cannot fetch the previous release's file until this check finds a
        // tag.
        apkPath = null
        Thread {
            try {
                var tag: String? = null
                var lastErr: String? = null
                for (base in bases()) {
                    try {
                        // Bases are tried in order, and the first base whose feed holds a tag
                        // wins.
                        val atom = readText("$base/$OWNER/$REPO/releases.atom")
                        // Takes the first entry id in the feed as the latest release. For example,
                        // "...Repository/123/v4.0-4558</id>" gives "v4.0-4558".
                        val found = Regex("<id>tag:github\\.com,2008:Repository/\\d+/([^<]+)</id>")
                            .find(atom)?.groupValues?.getOrNull(1)?.trim()
                        // An empty feed throws nothing, so a reason is recorded and the next base
                        // is tried.
                        if (found.isNullOrEmpty()) { lastErr = "还没有发布版本"; continue }
                        tag = found
                        // For "v4.0-4558" this gives
                        // "/OWNER/REPO/releases/download/v4.0-4558/calrira-4.0-4558.apk". It stays
                        // relative so any base can prefix it.
                        apkPath = "/$OWNER/$REPO/releases/download/$tag/calrira-${found.removePrefix("v")}.apk"
                        break
                    } catch (e: Throwable) { lastErr = e.message ?: e.javaClass.simpleName }
                }
                if (tag != null) {
                    latestName = tag!!
                    // For "v4.0-4558", "4558" gives 4558, which equals CUR_CODE, so the result is
                    // UP_TO_DATE. A tag with no '-', such as "v4.0", keeps the whole string and
                    // gives 40.
                    val digits = tag!!.substringAfter('-').filter { it.isDigit() }
                    latestCode = digits.toIntOrNull() ?: 0
                    if (latestCode > CUR_CODE) {
                        // 新检查到的版本从空文件下载,不续接上一个版本留下的 APK
                        if (!running) { appCtx?.let { apkFile(it).delete() }; progress = 0 }
                        phase = Phase.AVAILABLE
                        message = "发现新版本 $latestName"
                        // Notes are fetched on this thread before the panel opens, so it opens
                        // with them filled in.
                        latestNotes = try { fetchNotes(latestName) } catch (_: Throwable) { "" }
                        panelVisible = true
                    } else {
                        phase = Phase.UP_TO_DATE
                        message = "已是最新（$latestName）"
                    }
                    SLog.i("Update: 检查完成 tag=$tag code=$latestCode cur=$CUR_CODE -> $phase")
                } else {
                    // Reached only when every base failed or had no release.
                    phase = Phase.ERROR
                    message = "检查失败：无法访问 GitHub（${lastErr ?: "网络错误"}）"
                    SLog.i("Update: 所有入口均失败 last=$lastErr")
                }
            } catch (e: Throwable) {
                phase = Phase.ERROR
                message = "检查失败：${e.message ?: e.javaClass.simpleName}"
                SLog.e("Update: 检查失败", e)
            } finally {
                // Cleared in finally, so a failed check does not block later ones.
                busy = false
                // 有新版时面板已在上面打开;其余结果(最新/失败)在此放出面板
                if (this.openPanelWhenDone) {
                    this.openPanelWhenDone = false
                    if (phase != Phase.AVAILABLE) panelVisible = true
                }
            }
        }.start()
    }

    fun closePanel() { panelVisible = false }

    fun openPanel() { panelVisible = true }

    fun ensureNotifyPermission() {
        val ctx = appCtx ?: return
        if (!canNotify(ctx)) {
            // 交给外部注册的授权回调去申请通知权限;未注册或出错则静默忽略
            try { permissionRequester?.invoke() } catch (_: Throwable) {}
        }
    }

    /**
     * Before API 33, posting notifications needs no runtime permission.
     */
    private fun canNotify(ctx: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun download() {
        val ctx = appCtx ?: return
        val path = apkPath
        if (path == null) { phase = Phase.ERROR; message = "没有可下载的 APK，请先检查更新"; return }
        // A second call while a thread is running is ignored.
        if (running) return
        // The request does not wait for the user's answer; the download starts anyway.
        ensureNotifyPermission()
        ensureChannel(ctx)
        // Set before the thread starts, so a quick second call stops at the running check.
        running = true
        paused = false
        phase = Phase.DOWNLOADING
        if (progress == 0) message = "准备下载…"
        Thread { downloadApkFile(ctx, path) }.start()
    }

    /**
     * Only flags change here. The download thread sees paused after its current read, closes the
     * file and clears running. The rebuilt notification, now PAUSED, shows the resume button.
     */
    fun pause() {
        if (!running || phase != Phase.DOWNLOADING) return
        paused = true
        phase = Phase.PAUSED
        message = "已暂停 $progress%"
        appCtx?.let { notifyProgress(it, progress, false, "已暂停 $progress%"); SLog.i("Update: 暂停于 $progress%") }
    }

    /**
     * download() reopens the partial file and asks for bytes starting at its current length.
     */
    fun resume() {
        if (phase != Phase.PAUSED) return
        phase = Phase.DOWNLOADING
        paused = false
        // 复用 download() 起新的下载线程,按已下载长度断点续传
        download()
    }

    /**
     * Setting paused ends the download loop the same way pause() does. The file and notification
     * are then removed, so the next download starts from zero.
     */
    fun cancelDownload() {
        paused = true
        phase = Phase.IDLE
        progress = 0
        appCtx?.let { apkFile(it).delete() }
        appCtx?.let { (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NID) }
    }

    private fun downloadApkFile(ctx: Context, apkPath: String) {
        var lastErr: String? = null
        try {
            for (base in bases()) {
                if (paused) break
                try {
                    val f = apkFile(ctx)
                    // The length is read again for each base, so bytes written before a base
                    // failed are kept and the next base resumes from there.
                    var already = if (f.exists()) f.length() else 0L
                    val c = open(base + apkPath, "application/octet-stream")
                    if (already > 0L) c.setRequestProperty("Range", "bytes=$already-")
                    val code = c.responseCode
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                        // A 200 reply to a Range request carries the whole file. The partial file
                        // is dropped and writing restarts without append.
                        if (code == HttpURLConnection.HTTP_OK && already > 0L) { if (f.exists()) f.delete(); already = 0L }
                        val clen = c.contentLength
                        // 206 下 contentLength 是剩余段长度,总长 = 已下 + 本段
                        var total: Long = if (clen > 0) clen.toLong() + already else 0L
                        // Example: already = 3000000 and a 206 reply with length 7000000 give
                        // total = 10000000, so the first percentage is 30.
                        var done = already
                        // -1 forces an update on the first chunk.
                        var lastPct = -1
                        c.inputStream.use { input ->
                            FileOutputStream(f, already > 0L).use { output ->
                                val buf = ByteArray(64 * 1024)
                                while (!paused) {
                                    val n = input.read(buf)
                                    if (n <= 0) break
                                    output.write(buf, 0, n); done += n
                                    if (total <= 0L) {
                                        // 服务器没给长度:走不定态进度条,等下载完再定正值百分比
                                        notifyProgress(ctx, 0, true, null)
                                    } else {
                                        // Example: done = 2500000 of 10000000 gives 25. Progress,
                                        // message and notification change only when the percentage
                                        // changes.
                                        val pct = ((done * 100L) / total).toInt().coerceIn(0, 100)
                                        if (pct != lastPct) { lastPct = pct; progress = pct; message = "正在下载 $pct%"; notifyProgress(ctx, pct, false, null) }
                                    }
                                }
                            }
                        }
                        // Returns without touching phase, which pause() or cancelDownload()
                        // already set; finally still clears running.
                        if (paused) return
                        // A short body counts as a failure of this base; the next base resumes
                        // through Range from the bytes already written.
                        if (total > 0L && done < total) { lastErr = "连接中断（$done/$total）"; continue }
                        // A file under 1024 bytes is rejected and the next base is tried.
                        if (f.length() < 1024L) { lastErr = "下载的文件无效"; continue }
                        phase = Phase.READY; progress = 100; message = "已下载 $latestName，点击安装"
                        notifyComplete(ctx)
                        SLog.i("Update: 下载完成 bytes=${apkFile(ctx).length()}")
                        return
                    } else { lastErr = "HTTP $code" }
                } catch (e: Throwable) { lastErr = e.message ?: e.javaClass.simpleName }
            }
            // Reached when no base produced a full file; lastErr holds the last reason seen.
            phase = Phase.ERROR; message = "下载失败：无法访问 GitHub（${lastErr ?: "网络错误"}）"
            notifyProgress(ctx, progress, false, "下载失败")
            SLog.i("Update: 下载失败 last=$lastErr")
        } catch (e: Throwable) {
            phase = Phase.ERROR; message = "下载失败：${e.message ?: e.javaClass.simpleName}"
            SLog.e("Update: 下载异常", e)
        } finally { running = false }
    }

    /**
     * Falls back to appCtx when no context is given.
     */
    fun install(ctx: Context? = null) {
        val c = ctx?.applicationContext ?: appCtx ?: return
        val file = apkFile(c)
        if (!file.exists()) { phase = Phase.ERROR; message = "安装包不存在，请重新下载"; return }
        try {
            // Android 8+ 调系统安装器要先开「安装未知应用」;未授权就直接弹系统设置页让用户开,返回后再点一次
            if (!c.packageManager.canRequestPackageInstalls()) {
                val settings = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(Uri.parse("package:${c.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                c.startActivity(settings)
                message = "请先允许「安装未知应用」，返回后再点一次安装"
                SLog.i("Update: 未获安装未知应用权限，已跳转授权页")
                return
            }
            // The authority is packageName + ".fileprovider". If no matching FileProvider covers
            // the cache directory, this throws, and the catch below reports it.
            val uri = FileProvider.getUriForFile(c, c.packageName + ".fileprovider", file)
            val it = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            c.startActivity(it)
            (c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NID)
        } catch (e: Throwable) {
            phase = Phase.ERROR; message = "无法打开安装器：${e.message ?: "未知错误"}"
        }
    }

    /**
     * One fixed file name serves check, download, cancel and install.
     */
    private fun apkFile(ctx: Context) = File(ctx.cacheDir, "calrira-update.apk")

    /**
     * instanceFollowRedirects lets redirect replies be followed to their target. HttpURLConnection
     * does not follow redirects that change protocol.
     */
    private fun open(url: String, accept: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000; readTimeout = 20_000; instanceFollowRedirects = true
            setRequestProperty("Accept", accept); setRequestProperty("User-Agent", "calrira-update")
        }

    private fun readText(url: String): String {
        val c = open(url, "text/html,application/atom+xml")
        // Any status other than 200 throws, so callers move on to the next base.
        if (c.responseCode != 200) throw IllegalStateException("HTTP ${c.responseCode}")
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    /** 拉取某版本的 Release 更新日志正文(纯文本,去掉开头空行与标题行),匹配不到返空串。 */
    private fun fetchNotes(tag: String): String {
        // Stripping 'v' lets both "v4.0-4558" and "4.0-4558" match either id form below.
        val t = tag.removePrefix("v")
        for (base in bases()) try {
            val atom = readText("$base/$OWNER/$REPO/releases.atom")
            // Each split piece after the first is one release entry; the first is the feed header.
            for (seg in atom.split("<entry>")) {
                if (!seg.contains("/$t</id>") && !seg.contains("/v$t</id>")) continue
                // The non-greedy match takes only the first content element of the entry.
                val m = Regex("<content type=\"html\">([\\s\\S]*?)</content>").find(seg) ?: continue
                val txt = htmlToText(m.groupValues[1])
                if (txt.isNotBlank()) {
                    // Drops leading blank lines and title lines that start with "Calrira Window".
                    return txt.lineSequence()
                        .dropWhile { it.isBlank() || it.trimStart().startsWith("Calrira Window") }
                        .joinToString("\n").trim()
                }
            }
        } catch (e: Throwable) { SLog.i("Update: 取更新日志失败 " + e.message) }
        return ""
    }

    /**
     * Atom 里 HTML 正文转纯文本:先还原实体,再把换行类标签转成换行、列表项转成 bullet,
     * 去掉其余标签,最后逐行去空白并丢掉空行。
     */
    private fun htmlToText(raw: String): String {
        // &amp; is decoded last, so "&amp;lt;" becomes the literal "&lt;" rather than "<".
        var s = raw.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&apos;", "'").replace("&nbsp;", " ").replace("&amp;", "&")
        // 标签→换行语义;其余标签一律去掉
        s = s.replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
        s = s.replace(Regex("</(p|div|li|h[1-6])>", RegexOption.IGNORE_CASE), "\n")
        // Example: "<ul><li>Fix</li></ul>" becomes "· Fix" followed by a newline, once the other
        // tags are removed below.
        s = s.replace(Regex("<li[^>]*>", RegexOption.IGNORE_CASE), "· ")
        s = s.replace(Regex("<[^>]+>"), "")
        return s.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n").trim()
    }

    private fun ensureChannel(ctx: Context) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Created only once, so a channel that already exists keeps its current settings.
        if (nm.getNotificationChannel(CH_ID) == null) {
            nm.createNotificationChannel(NotificationChannel(CH_ID, "模块更新下载", NotificationManager.IMPORTANCE_DEFAULT).apply {
                setSound(null, null); enableVibration(false); setShowBadge(false)
            })
        }
    }

    private fun actionIntent(ctx: Context, action: String, req: Int): PendingIntent {
        val i = Intent(ctx, UpdateReceiver::class.java).setAction(action)
        // FLAG_IMMUTABLE meets the Android 12+ rule that a PendingIntent must state its
        // mutability.
        return PendingIntent.getBroadcast(ctx, req, i, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun openAppIntent(ctx: Context): PendingIntent {
        val i = Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun notifyProgress(ctx: Context, pct: Int, indeterminate: Boolean, msg: String? = null) {
        try {
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val body = msg ?: (if (indeterminate) "正在下载…" else "正在下载 $pct%")
            // Ongoing and auto-cancel depend on phase when this is called: ongoing while not
            // ERROR, and dismissable once ERROR.
            val b = Notification.Builder(ctx, CH_ID).setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Calrira Window $latestName").setContentText(body)
                .setOnlyAlertOnce(true).setCategory(Notification.CATEGORY_PROGRESS)
                .setOngoing(phase != Phase.ERROR).setAutoCancel(phase == Phase.ERROR).setContentIntent(openAppIntent(ctx))
            if (indeterminate) b.setProgress(0, 0, true) else b.setProgress(100, pct, false)
            // Android 16:改用 ProgressStyle 进度样式(以应用图标为进度追踪图标);失败则保留普通进度
            if (Build.VERSION.SDK_INT >= 36 && !indeterminate) {
                try {
                    val icon = Icon.createWithResource(ctx, R.mipmap.ic_launcher)
                    // API 36 的类,编译用的 SDK 35 里没有,经反射调用
                    val style = Class.forName("android.app.Notification\$ProgressStyle").getConstructor().newInstance() as Notification.Style
                    style.javaClass.getMethod("setProgress", Int::class.java).invoke(style, pct)
                    style.javaClass.getMethod("setProgressTrackerIcon", Icon::class.java).invoke(style, icon)
                    b.setStyle(style)
                } catch (_: Throwable) { /* 此 ROM 不支持 → 静默回普通样式 */ }
            }
            // PAUSED gets a resume button and DOWNLOADING a pause button; any other phase, such as
            // ERROR after a failure, gets no button.
            if (phase == Phase.PAUSED) {
                b.addAction(Notification.Action.Builder(
                    Icon.createWithResource(ctx, android.R.drawable.ic_media_play),
                    "继续", actionIntent(ctx, ACTION_RESUME, 2)).build())
            } else if (phase == Phase.DOWNLOADING) {
                b.addAction(Notification.Action.Builder(
                    Icon.createWithResource(ctx, android.R.drawable.ic_media_pause),
                    "暂停", actionIntent(ctx, ACTION_PAUSE, 1)).build())
            }
            nm.notify(NID, b.build())
        } catch (e: Throwable) { SLog.i("Update: 通知失败 " + e.message) }
    }

    private fun notifyComplete(ctx: Context) {
        try {
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Tapping sends the ACTION_INSTALL broadcast, and auto-cancel removes the
            // notification.
            val b = Notification.Builder(ctx, CH_ID).setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Calrira Window $latestName 已下载").setContentText("点击安装")
                .setOnlyAlertOnce(true).setOngoing(false).setAutoCancel(true)
                .setContentIntent(actionIntent(ctx, ACTION_INSTALL, 3))
            nm.notify(NID, b.build())
        } catch (e: Throwable) { SLog.i("Update: 通知失败 " + e.message) }
    }
}
