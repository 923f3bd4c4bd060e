/*
 * Robolectric tests that open MainActivity or PageActivity, find Compose semantics nodes by their
 * text, and invoke their click actions. They then check what the app sent out: CFG broadcasts
 * carrying one key, started activities, toasts, dialogs, files and notifications. Each check on a
 * pushed setting first records sent() and searches only the broadcasts after that index, so
 * earlier pushes are ignored. The config file, Update's state and several MainActivity statics
 * outlive a test, so tests that depend on them reset them first. The update tests point the update
 * source at a local Feed server and poll with await while draining the main looper.
 */
package com.calrira.wiz

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.json.JSONObject
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.time.Duration

/** 窗口视图树里的各个 Compose 根（Start 的 app 也用它）。 */
internal fun composeRoots(v: View): List<RootForTest> = when (v) {
    is RootForTest -> listOf(v)
    is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
    else -> emptyList()
}

/** 应用侧各项工作：经应用自己的连接走一遍（外壳、二级页、设置行、日志页、接收器）。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp") // 高屏：整页都排得下，行都有位置可点
class AppPagesTest {
    /**
     * This is a getter, not a stored value, so every access reads the application that
     * RuntimeEnvironment holds at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The action of the single-key setting pushes that pushOf looks for.
     */
    private val cfgAction = BuildConfig.APPLICATION_ID + ".CFG"

    /**
     * Every controller built by open is kept here, so drainMainLooper can tear it down after the
     * test.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    /**
     * 关掉开过的页面，再等后台协程（主页的 su 检测）回到主线程并排空：测试之间主线程队列被清空时，
     * Compose 的主调度器若还有待发的任务，之后的测试里就不再运行。
     */
    @After
    fun drainMainLooper() {
        // runCatching keeps the loop going when a controller was already destroyed inside the
        // test, as changelogOpensOncePerVersion does.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        // Ten rounds of 30 ms real sleep plus one virtual second each give background threads
        // about 300 ms to post their results back.
        repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
    }

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /**
     * Advances the main looper clock by one second and runs every task that falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** 合并后的语义树里看得见的节点（屏外的分页裁成空矩形）。 */
    private fun nodes(a: Activity): List<SemanticsNode> = nodes(a.window.decorView)

    private fun nodes(root: View): List<SemanticsNode> {
        // Idling first lets pending recompositions settle before the tree is read.
        idle()
        val out = ArrayList<SemanticsNode>()
        // Children of an empty-bounds node are still walked, so a visible child of a zero-size
        // container is kept.
        fun walk(n: SemanticsNode) { if (!n.boundsInRoot.isEmpty) out.add(n); n.children.forEach { walk(it) } }
        composeRoots(root).forEach { it.measureAndLayoutForTest(); walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    /**
     * Several text entries are joined with "|". A node with no Text property gives an empty
     * string, which only an empty search string matches.
     */
    private fun SemanticsNode.text(): String =
        config.getOrNull(SemanticsProperties.Text)?.joinToString("|") { it.text }.orEmpty()

    private fun shows(a: Activity, s: String) = nodes(a).any { it.text().contains(s) }

    /** 带点击动作、文字含 s 的那一行。 */
    private fun row(a: Activity, s: String): SemanticsNode =
        nodes(a).first { it.text().contains(s) && it.config.getOrNull(SemanticsActions.OnClick) != null }

    /**
     * Invokes the click action directly instead of sending touches, then idles so recomposition
     * and broadcasts finish before the asserts. A node without an action throws on !!.
     */
    private fun click(n: SemanticsNode) { n.config[SemanticsActions.OnClick].action!!.invoke(); idle() }

    /**
     * Opens a PageActivity for the given page number.
     */
    private fun openPage(page: Int): Activity =
        open(PageActivity::class.java, Intent(app, PageActivity::class.java).putExtra(PageActivity.EXTRA_PAGE, page))

    /**
     * The broadcast count so far, taken before an action so that pushOf only scans what came after
     * it.
     */
    private fun sent() = shadowOf(app).broadcastIntents.size

    /** 第 from 条起、只带 key 一项推给 system_server 的 CFG 广播（单项写入的推送）。 */
    private fun pushOf(from: Int, key: String): Intent? = shadowOf(app).broadcastIntents.drop(from)
        .firstOrNull { it.action == cfgAction && it.extras?.keySet() == setOf(key) }

    /**
     * Returns null when no matching push was sent, and -1 when the extra is not an int.
     */
    private fun pushed(from: Int, key: String) = pushOf(from, key)?.getIntExtra(key, -1)

    /**
     * The string variant of pushed, for keys saved as text.
     */
    private fun pushedStr(from: Int, key: String) = pushOf(from, key)?.getStringExtra(key)

    /** 从 c 起的全部 startActivity（启动任务可能先请求过「修改系统设置」）。 */
    private fun started(c: Context): List<Intent> =
        generateSequence { if (c is Activity) shadowOf(c).nextStartedActivity else shadowOf(app).nextStartedActivity }.toList()

    /** 装一个桌面上能启动的应用（按桌面查询、按包名查启动入口都查得到）。 */
    private fun installApp(pkg: String, label: String) {
        // The same ResolveInfo answers both queries below, so the app is found by a launcher-wide
        // scan and by a per-package launch lookup.
        val ri = ResolveInfo().apply {
            nonLocalizedLabel = label
            activityInfo = ActivityInfo().apply {
                packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg }
            }
        }
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(app.packageManager).addResolveInfoForIntent(main, ri)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(main).setPackage(pkg), ri)
        val user = Process.myUserHandle() // 桌面（LauncherApps）的入口表里也有它
        // The launcher entry is built with ReflectionHelpers from the (Context,
        // LauncherActivityInfoInternal) constructor, reusing the activityInfo above.
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(user, ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app), ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(ri.activityInfo, IncrementalStatesInfo(false, 1f, 0L), user))))
    }

    /** 后台线程（检查、下载）做完之前，一边等一边排空主线程。 */
    private fun await(done: () -> Boolean) {
        // At most 500 rounds of 20 ms, about 10 seconds of real time, each also advancing the main
        // looper by one virtual second. The condition is checked first, so an already-true one
        // returns without sleeping.
        repeat(500) { if (done()) return; Thread.sleep(20); idle() }
        throw AssertionError("timed out")
    }

    /** 最近弹出、还开着的对话框里是否有文字 s（更新面板是 Compose 对话框）。 */
    private fun dialogShows(s: String): Boolean =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> nodes(d.window!!.decorView).any { it.text().contains(s) } } == true

    /**
     * 本机的更新源（persist.calrira.update_api 指过来）：releases.atom 给出 tag，APK 按 Range 续传；
     * hold 不为空时，第一次整包请求发完 apk.size / 3 字节后停住，等 hold 放行。
     */
    private class Feed(var tag: String, var apk: ByteArray, val hold: CountDownLatch? = null) : AutoCloseable {
        /**
         * Port 0 lets the system pick a free loopback port, which init reads back from
         * server.address.
         */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // One handler serves every path; anything other than the feed or the current APK gets
            // a 404.
            createContext("/") { ex ->
                val path = ex.requestURI.path
                // Only the open-ended form "bytes=N-" is parsed. Example: "bytes=100000-" gives
                // 100000, and no header gives null.
                val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt()
                // tag is read on each request, so changing it moves the APK path. Example: tag
                // v4.1-4600 matches a path ending "/v4.1-4600/calrira-4.1-4600.apk".
                val isApk = path.endsWith("/$tag/calrira-${tag.removePrefix("v")}.apk")
                // A one-entry atom feed whose entry id ends in the tag and whose content is
                // escaped HTML release notes.
                val body = if (path.endsWith(".atom"))
                    "<feed><entry><id>tag:github.com,2008:Repository/1/$tag</id><content type=\"html\">&lt;p&gt;notes $tag&lt;/p&gt;</content></entry></feed>".toByteArray()
                else if (isApk) apk.copyOfRange(from ?: 0, apk.size) else null
                // A length of -1 sends the status with no body.
                if (body == null) { ex.sendResponseHeaders(404, -1); ex.close(); return@createContext }
                // A range request gets 206 with only the bytes from its offset on. Example: an
                // offset of 100000 into a 300000-byte APK sends 200000 bytes.
                ex.sendResponseHeaders(if (from != null) 206 else 200, body.size.toLong())
                // Write failures, such as the client closing the stream after a pause, are
                // swallowed so the handler still returns.
                runCatching {
                    ex.responseBody.use { out ->
                        val stop = if (isApk && from == null && hold != null) body.size / 3 else body.size
                        // The flush puts the first part in the client's hands, so the download
                        // shows progress while the rest is held. Example: 300000 bytes with a hold
                        // sends 100000 first.
                        out.write(body, 0, stop); out.flush()
                        // Waits at most five seconds for the latch, then sends the rest anyway.
                        if (stop < body.size) hold?.await(5, TimeUnit.SECONDS)
                        out.write(body, stop, body.size - stop)
                    }
                }
            }
            start()
        }
        /**
         * Points the update source property at this server; this has to happen before Update
         * checks for a release.
         */
        init { ShadowSystemProperties.override("persist.calrira.update_api", "http://127.0.0.1:${server.address.port}") }
        /**
         * A delay of 0 stops the server at once, so later tests cannot reach it.
         */
        override fun close() = server.stop(0)
    }

    /**
     * Reads Update's private running flag by reflection; tests use it to know the download thread
     * has stopped.
     */
    private fun downloading(): Boolean = Update::class.java.getDeclaredField("running").apply { isAccessible = true }.getBoolean(Update)

    /**
     * The cache file the update download writes to and the install action reads from.
     */
    private fun apkFile() = File(app.cacheDir, "calrira-update.apk")

    /**
     * Lists the view and then every descendant, depth first.
     */
    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    @Test
    fun tabSwitchChangesShellPage() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        // Tab 1 is showing here, so the log page's heading has no visible node.
        assertFalse(shows(a, "诊断与日志"))
        CouiShell.selectTab(2)
        // Tab index 2 is the log page.
        assertEquals(CouiShell.LOG_PAGE, MainActivity.cur)
        assertTrue(shows(a, "诊断与日志"))
    }

    @Test
    fun featureRowOpensItsPage() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(0)
        click(row(a, "通知气泡"))
        val started = started(a).single { it.component?.className == PageActivity::class.java.name }
        // The feature row starts PageActivity for page 12, passed in EXTRA_PAGE.
        assertEquals(12, started.getIntExtra(PageActivity.EXTRA_PAGE, -1))
    }

    @Test
    fun demoTabShowsItsDemo() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(0)
        click(row(a, "自由"))
        // Clicking a demo tab shows that tab's demo text, and the other demo text asserted below
        // is not visible.
        assertTrue(shows(a, "自由小窗"))
        assertFalse(shows(a, "边角手势打开小窗"))
    }

    @Test
    fun startupRunsDiagnosticAndShowsReply() {
        val a = open(MainActivity::class.java)
        idle()
        // Opening the home screen sends a diagnostic request broadcast.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == BuildConfig.APPLICATION_ID + ".DIAG_REQ" })
        // The reply carries the raw diagnostic in its "data" extra and is delivered during the
        // idle inside shows.
        app.sendBroadcast(Intent(BuildConfig.APPLICATION_ID + ".DIAG").putExtra("data", "Master=1"))
        CouiShell.selectTab(2)
        // "Master=1" in the reply shows up on the log page as the master switch row.
        assertTrue(shows(a, "功能总开关"))
    }

    @Test
    fun projectLinkOpensInBrowser() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        click(row(a, "开源仓库"))
        // The project row starts exactly one ACTION_VIEW intent, and its data is the repository
        // address.
        assertEquals("https://git.example/dev/window-mod", started(a).single { it.action == Intent.ACTION_VIEW }.dataString)
    }

    @Test
    fun hideIconSwitchTogglesLauncherEntry() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        val alias = ComponentName(app.packageName, app.packageName + ".LauncherAlias")
        repeat(2) { // 开、关各一次，与先前存下的值无关
            val r = row(a, "隐藏桌面图标")
            // The click should hide the icon whenever the switch is not on at that moment, which
            // sets the alias DISABLED; otherwise it sets ENABLED.
            val hide = r.config[SemanticsProperties.ToggleableState] != ToggleableState.On
            click(r)
            assertEquals(if (hide) PackageManager.COMPONENT_ENABLED_STATE_DISABLED else PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.packageManager.getComponentEnabledSetting(alias))
        }
    }

    @Test
    fun backupWritesConfigJson() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        click(row(a, "备份配置"))
        // Drains the queue of started-for-result requests until the CREATE_DOCUMENT one appears.
        val req = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_CREATE_DOCUMENT }
        val f = File(app.cacheDir, "backup.json")
        // Answers that request with a file URI in the cache directory, so the backup is written
        // where the test can read it.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // 写文件在 IO 线程；结束时的提示在 JDK 17 下是「备份失败」：Robolectric 关文件描述符要 --add-opens java.base/java.io
        await { ShadowToast.getTextOfLatestToast() != null }
        // The backup has to be JSON with the app tag and a cfg object.
        val json = JSONObject(f.readText())
        assertEquals("calrira-config", json.getString("app"))
        assertNotNull(json.getJSONObject("cfg"))
    }

    @Test
    fun pageTenShowsItsOwnBackground() {
        open(MainActivity::class.java)
        // 10 号页如今是子页（calrira_nav = 10 转去 PageActivity），背景只经 pageShow 切换
        MainActivity.pageShow(10)
        // pageShow(10) makes page 10's background visible and hides page 11's.
        assertEquals(View.VISIBLE, MainActivity.bg10.visibility)
        assertEquals(View.GONE, MainActivity.bg11.visibility)
    }

    @Test
    fun diagExtraShowsStoredDiagnostic() {
        open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("diag", true))
        // The "diag" extra opens an alert dialog with the stored diagnostic as soon as the
        // activity starts.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun everySubPageComposesWithItsTitle() {
        // The titles are the declared titles of the migrated pages, plus fixed titles for custom
        // pages 3 and 6.
        val titles = MIGRATED_PAGES.mapValues { it.value.title } + mapOf(3 to "选择音乐 App", 6 to "通知气泡")
        // A page added to either set without a title here makes this assert fail.
        assertEquals(MIGRATED_PAGES.keys + CUSTOM_PAGES, titles.keys)
        // Each page opens in its own PageActivity, and its title has to be visible.
        for ((page, title) in titles) assertTrue("page $page", shows(openPage(page), title))
    }

    @Test
    fun switchRowSavesThroughCfg() {
        val a = openPage(10)
        val r = row(a, "屏蔽左右下角呼出菜单")
        val was = r.config[SemanticsProperties.ToggleableState] == ToggleableState.On
        val from = sent()
        click(r)
        // The pushed value is the flip of the old state: a switch that was on pushes 0.
        assertEquals(if (was) 0 else 1, pushed(from, "calrira_game_block"))
    }

    @Test
    fun appListPageSavesAnAppSwitch() {
        installApp("com.example.chat", "Chat")
        // Keeps only the nodes from the "Chat" label on, so the next search lands in that app's
        // row.
        val all = nodes(openPage(6)).let { n -> n.drop(n.indexOfFirst { it.text() == "Chat" }) }
        // The first toggleable node after the bubble label in that row is the app's switch.
        val sw = all.drop(all.indexOfFirst { it.text() == "通知气泡" })
            .first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        val was = sw.config[SemanticsProperties.ToggleableState] == ToggleableState.On
        val from = sent()
        click(sw)
        // The list is a ";"-separated set of package names, and the package is in it exactly when
        // the switch is now on.
        assertEquals(!was, "com.example.chat" in pushedStr(from, "calrira_bubble_apps")!!.split(";"))
    }

    @Test
    fun appListPageEmptyListKeepsOtherAppsOn() {
        installApp("com.example.a", "Alpha")
        installApp("com.example.b", "Beta")
        Cfg.setCtx(app)
        Cfg.clearKey("calrira_bubble_apps") // 空列表 = 全部应用（配置文件跨测试留着）
        val all = nodes(openPage(6)).let { n -> n.drop(n.indexOfFirst { it.text() == "Alpha" }) }
        val sw = all.drop(all.indexOfFirst { it.text() == "通知气泡" })
            .first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        // With the list empty, every app's switch reads on.
        assertEquals(ToggleableState.On, sw.config[SemanticsProperties.ToggleableState])
        val from = sent()
        click(sw)
        val saved = pushedStr(from, "calrira_bubble_apps")!!.split(";")
        // Turning Alpha off stores an explicit list of the other apps: Beta is in it and Alpha is
        // not.
        assertTrue(saved.toString(), "com.example.b" in saved && "com.example.a" !in saved)
    }

    @Test
    fun inlineChoiceSavesItsCode() {
        // Picks the option that is not current, so the click always changes the stored code: a
        // current "L" leads to "B".
        val (label, code) = if (Cfg.idxSide() == "L") "两侧" to "B" else "左侧" to "L"
        val a = openPage(13)
        val from = sent()
        click(row(a, label))
        assertEquals(code, pushedStr(from, "calrira_idx_side"))
    }

    @Test
    fun miniCornerChoiceReadsBackOnReopen() {
        Cfg.save(Cfg.K_FLYOP_MASTER, true) // 小窗总开关关着时读作默认
        click(row(openPage(1), "迷你窗停靠位置"))
        val d = ShadowDialog.getLatestDialog()!!
        // Picks the bottom-left option in the corner dialog by its clickable label.
        click(nodes(d.window!!.decorView).first { it.text() == "左下" && it.config.getOrNull(SemanticsActions.OnClick) != null })
        // A freshly opened page reads the saved corner back into the row's text.
        assertTrue(row(openPage(1), "迷你窗停靠位置").text().contains("左下"))
        // Switches the master back off, because the config file outlives this test.
        Cfg.save(Cfg.K_FLYOP_MASTER, false)
    }

    @Test
    fun notificationFoldRowOpensSystemSettings() {
        val main = open(MainActivity::class.java)
        click(row(openPage(11), "通知收纳"))
        // The notification fold row starts the system notification settings screen.
        assertTrue(started(main).any { it.action == "android.settings.NOTIFICATION_SETTINGS" })
    }

    @Test
    fun lightOpenCardTogglesItsScene() {
        val a = openPage(15)
        var from = sent()
        click(row(a, "竖屏打开通知"))
        // This is the value the first click pushed.
        val first = pushed(from, "calrira_light_notif_port")
        from = sent()
        click(row(a, "竖屏打开通知"))
        // The second click pushes the opposite value; first!! fails if the first click pushed
        // nothing.
        assertEquals(1 - first!!, pushed(from, "calrira_light_notif_port"))
    }

    @Test
    fun musicPageSelectsAnApp() {
        val pkg = "com.spotify.music"
        installApp(pkg, "Spotify")
        Cfg.setCtx(app)
        MainActivity.sMus = null // 清掉别的测试里 MainActivity 扫描留下的缓存
        val a = openPage(3)
        val from = sent()
        // The music app row is found by the package name shown in it.
        click(row(a, pkg))
        assertEquals(pkg, pushedStr(from, "calrira_music_pkg"))
    }

    @Test
    fun bubblePositionEditorSavesPosition() {
        val a = openPage(2)
        click(row(a, "气泡位置"))
        // The position editor is built from plain views, so its Save button is found as a
        // TextView.
        val save = allViews(a.window.decorView).filterIsInstance<TextView>().first { it.text == "保存" }
        val from = sent()
        save.performClick()
        idle()
        // The position is saved as two signed integers, such as "-12,340".
        assertTrue(pushedStr(from, "calrira_bub_pos")!!.matches(Regex("-?\\d+,-?\\d+")))
    }

    @Test
    fun logModeFlipsQuietAndDebug() {
        val log = LogCenter(app)
        var from = sent()
        log.setMode(2)
        // Mode 2 pushes quiet 1 and debug 0.
        assertEquals(1, pushed(from, "calrira_log_quiet"))
        assertEquals(0, pushed(from, "calrira_dbg"))
        from = sent()
        log.setMode(0)
        // Mode 0 pushes quiet 0 and debug 1.
        assertEquals(0, pushed(from, "calrira_log_quiet"))
        assertEquals(1, pushed(from, "calrira_dbg"))
    }

    @Test
    fun updateInstallActionStartsInstaller() {
        // The receiver is registered in the manifest.
        assertNotNull(app.packageManager.getReceiverInfo(ComponentName(app, UpdateReceiver::class.java), 0))
        // A 2048-byte file where the installer expects the downloaded APK.
        File(app.cacheDir, "calrira-update.apk").writeBytes(ByteArray(2048))
        // 未授权「安装未知应用」时先去授权页（已授权那一支经 FileProvider，其路径缓存跨不过 Robolectric 每个测试换的目录）
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        UpdateReceiver().onReceive(app, Intent(Update.ACTION_INSTALL))
        // Exactly one activity start is expected: the permission screen for this package.
        val it = started(app).single()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, it.action)
        assertEquals("package:" + app.packageName, it.dataString)
    }

    @Test
    fun cfgSetWritesBoolean() {
        val key = "calrira_sug_keep"
        CfgSet().onReceive(app, Intent(Cfg.ACTION_SET).putExtra("key", key).putExtra("value", true))
        // CfgSet stores a boolean value as "1" or "0".
        assertEquals("1", Cfg.ggetC(app, key))
        CfgSet().onReceive(app, Intent(Cfg.ACTION_SET).putExtra("key", key).putExtra("value", false))
        assertEquals("0", Cfg.ggetC(app, key))
    }

    @Test
    fun keepScreenOnRowSavesItsKey() {
        // calrira_nav 7 opens MainActivity straight on the page with this row.
        val a = open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("calrira_nav", 7))
        val label = allViews(a.window.decorView).first { it is TextView && it.text == "临时开启全局屏幕常亮" }
        // Walks up from the label to the first ancestor with a click listener, which is the whole
        // row.
        val row = generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }
        assertTrue(row.isShown)
        // The row's only Switch holds its current state.
        val was = allViews(row).filterIsInstance<Switch>().single().isChecked
        val from = sent()
        row.performClick()
        // The push is the flip of the old state, as in switchRowSavesThroughCfg.
        assertEquals(if (was) 0 else 1, pushed(from, "calrira_sug_keep"))
    }

    @Test
    fun pinsPanelAddsReordersAndRemovesApps() {
        installApp("com.example.a", "Alpha")
        installApp("com.example.b", "Beta")
        // Pin entries take the form package#activity class.
        val (pa, pb) = "com.example.a#com.example.a.Main" to "com.example.b#com.example.b.Main"
        Cfg.setCtx(app)
        Cfg.writePinsKey(Cfg.K_FLY_PINS, "") // 从空列表开始：配置文件跨测试留着
        open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("calrira_nav", 9))
        // Each app cell is tagged with its pin entry.
        fun cell(tag: String) = allViews(MainActivity.pgPins).first { it.tag == tag }
        // Clicks the TextView in that cell whose text is s.
        fun badge(tag: String, s: String) = allViews(cell(tag)).first { it is TextView && it.text == s }.performClick()
        badge(pa, "+") // 全部应用里各点一次「+」
        var from = sent()
        badge(pb, "+")
        // After both taps the list holds the two entries in the order they were added. The search
        // starts before the second tap, so it finds the push with both.
        assertEquals("$pa;$pb", pushedStr(from, "calrira_fly_pins"))
        // The manage button switches the panel into the mode where pins can be dragged and
        // removed.
        allViews(MainActivity.pgPins).first { it is TextView && it.text == "管理" }.performClick()
        // 长按 Beta，向左拖过一格到 Alpha 上松手
        val b = cell(pb)
        // Every event uses down time and event time 0 and y = 10.
        fun touch(action: Int, x: Float) = b.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x, 10f, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // Idling one virtual second after the down lets the long press fire.
        idle()
        from = sent()
        touch(MotionEvent.ACTION_MOVE, 10f)
        // Moving left by one cell width drops Beta onto Alpha's slot.
        touch(MotionEvent.ACTION_MOVE, 10f - b.width)
        touch(MotionEvent.ACTION_UP, 10f - b.width)
        // The drop swaps the order and pushes the new list.
        assertEquals("$pb;$pa", pushedStr(from, "calrira_fly_pins"))
        from = sent()
        badge(pa, "−")
        // Removing Alpha leaves only Beta.
        assertEquals(pb, pushedStr(from, "calrira_fly_pins"))
    }

    @Test
    fun resetListsTurnsOffBlockingSwitches() {
        val from = sent()
        TestNotif().onReceive(app, Intent(BuildConfig.APPLICATION_ID + ".RESET_LISTS"))
        // The reset-lists broadcast pushes 0 for both blocking switches.
        assertEquals(0, pushed(from, "calrira_nohu_all"))
        assertEquals(0, pushed(from, "calrira_sug_msg"))
    }

    @Test
    fun changelogOpensOncePerVersion() {
        Cfg.setCtx(app)
        Cfg.saveStr("calrira_seen_version", "1") // 上次看过的是旧版本
        Update.closePanel() // 面板状态在 Update 里，跨测试留着
        open(MainActivity::class.java)
        // An older seen version makes the changelog panel open on launch.
        assertTrue(dialogShows("更新日志 · 4.0-4558"))
        Update.closePanel()
        opened.forEach { it.pause().stop().destroy() }
        open(MainActivity::class.java)
        // After one viewing, a new MainActivity leaves the panel closed.
        assertFalse(Update.panelVisible)
    }

    @Test
    fun diagButtonOnHomeOpensOverlayCard() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        val tool = MainActivity.sTool
        // The diagnostics button is visible while tab 1 is showing.
        assertTrue(tool.isShown)
        tool.performClick()
        idle()
        // Clicking it opens an overlay card headed with the environment diagnostics title.
        assertTrue(allViews(a.window.decorView).any { it is TextView && it.text == "运行环境诊断" })
    }

    @Test
    fun diagOverlayRetriesThenTimesOutAndShowsReply() {
        MainActivity.diagRx = false // 诊断回包的接收器登记在前一个测试的应用上
        val a = open(MainActivity::class.java)
        // Counts diagnostic request broadcasts, so retries show up as a rise in the count.
        val req = { shadowOf(app).broadcastIntents.count { it.action == Ev.ACTION_DIAG_REQ } }
        val from = req()
        MainActivity.sTool.performClick()
        // Four idles advance four virtual seconds, enough for every retry and the final timeout.
        repeat(4) { idle() }
        assertEquals(4, req() - from) // 一次请求、三次重试
        // The last TextView that starts with one of the card's three states is the card's status
        // line.
        val card = { allViews(a.window.decorView).filterIsInstance<TextView>().last { it.text.startsWith("超时") || it.text.startsWith("正在读取") || it.text.startsWith("Master") } }
        // With no reply, the card ends in the timeout message.
        assertTrue(card().text.startsWith("超时未收到回包"))
        MainActivity.sTool.performClick()
        idle()
        app.sendBroadcast(Intent(BuildConfig.APPLICATION_ID + ".DIAG").putExtra("data", "Master=1 Hooks=7"))
        repeat(4) { idle() }
        // A reply that arrives after a second click is shown as it came.
        assertEquals("Master=1 Hooks=7", card().text)
    }

    @Test
    fun updateFoundDownloadsPausesAndResumesFromHomeRow() {
        // A 300,000-byte body whose bytes vary, so a range appended at the wrong offset fails the
        // byte comparison.
        val apk = ByteArray(300_000) { (it * 31 % 251).toByte() }
        val hold = CountDownLatch(1)
        Feed("v4.1-4600", apk, hold).use {
            val a = open(MainActivity::class.java)
            CouiShell.selectTab(1)
            await { Update.phase == Update.Phase.AVAILABLE } // 启动时的自动检查
            assertTrue(shows(a, "发现新版本 v4.1-4600"))
            click(row(a, "下载新版本"))
            // Progress above zero means the first third has arrived and the server is holding the
            // rest.
            await { Update.progress > 0 }
            // Clicking the downloading row pauses the download.
            click(row(a, "下载中"))
            // Releases the server so the held request can end and the download thread can stop.
            hold.countDown()
            await { !downloading() }
            assertEquals(Update.Phase.PAUSED, Update.phase)
            // Resuming sends a Range request from the bytes already on disk, and the server
            // answers 206.
            click(row(a, "点击继续"))
            await { Update.phase == Update.Phase.READY }
            // The finished file has to equal the served APK byte for byte.
            assertTrue(apk.contentEquals(apkFile().readBytes()))
        }
    }

    @Test
    fun checkDuringDownloadKeepsItPausable() {
        val hold = CountDownLatch(1)
        Feed("v4.1-4600", ByteArray(300_000) { 3 }, hold).use {
            Update.attach(app)
            Update.check()
            await { Update.phase == Update.Phase.AVAILABLE }
            Update.download()
            await { Update.progress > 0 } // 下载线程停在 hold 上
            Update.check()
            await { Update.phase != Update.Phase.CHECKING }
            // A check made while a download is running leaves the phase at DOWNLOADING.
            assertEquals(Update.Phase.DOWNLOADING, Update.phase)
            // Because the phase stayed DOWNLOADING, pause still applies.
            Update.pause()
            assertEquals(Update.Phase.PAUSED, Update.phase)
            hold.countDown()
            // Releases the server and waits for the thread, so it does not run into the next test.
            await { !downloading() }
        }
    }

    @Test
    fun newerReleaseDownloadsIntoEmptyFile() {
        Feed("v4.1-4600", ByteArray(200_000) { 1 }).use { feed ->
            var a = open(MainActivity::class.java)
            CouiShell.selectTab(1)
            await { Update.phase == Update.Phase.AVAILABLE }
            click(row(a, "下载新版本"))
            await { Update.phase == Update.Phase.READY }
            // Publishes a newer tag with a larger APK at the new path.
            feed.tag = "v4.2-4700"
            feed.apk = ByteArray(300_000) { 2 }
            a = open(MainActivity::class.java) // 再次启动时检查到更新的版本
            CouiShell.selectTab(1)
            await { Update.phase == Update.Phase.AVAILABLE }
            click(row(a, "下载新版本"))
            await { Update.phase == Update.Phase.READY }
            // The file holds only the new APK, so the earlier download was not resumed into it.
            assertTrue(feed.apk.contentEquals(apkFile().readBytes()))
        }
    }

    @Test
    fun olderTagReadsUpToDate() {
        Feed("v4.0-4500", ByteArray(2048)).use {
            val a = open(MainActivity::class.java)
            CouiShell.selectTab(1)
            // The feed's tag does not count as newer here, so the phase ends at UP_TO_DATE.
            await { Update.phase == Update.Phase.UP_TO_DATE }
            assertTrue(shows(a, "已是最新"))
        }
    }

    @Test
    fun restoreRejectsBadFiles() {
        // 有效的备份恢复不了：恢复要经过首个提交里被清空的字面量，那些保持原样，这里只测出错的两支
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        // Each entry pairs a bad file body with the toast it should cause.
        for ((body, toast) in listOf("not json" to "恢复失败：文件不是有效的 JSON",
                "{\"app\":\"other\",\"cfg\":{\"k\":\"1\"}}" to "恢复失败：不是本模块导出的配置文件")) {
            click(row(a, "恢复配置"))
            // Drains the requests until the OPEN_DOCUMENT one appears.
            val req = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }
            val f = File(app.cacheDir, "restore.json").apply { writeText(body) }
            // Clears the previous toast, so await waits for the one from this file.
            ShadowToast.reset()
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
            await { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun powerMenuSoftRebootSwitchReadsBack() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        repeat(2) { // 开、关各一次
            val r = row(a, "电源菜单软重启")
            // on is the state the click should produce.
            val on = r.config[SemanticsProperties.ToggleableState] != ToggleableState.On
            click(r)
            // The setting read back from Cfg has to match the switch after the click.
            assertEquals(on, Cfg.powerSoftReboot())
        }
    }

    @Test
    fun sliderDragSavesItsValue() {
        val a = openPage(11)
        val root = composeRoots(a.window.decorView).single()
        val n = nodes(a)
        val title = n.first { it.text() == "小窗数量上限" }
        val below = n[n.indexOf(title) + 2].boundsInRoot // 标题、数值之后是说明，滑块在说明下面
        val dp = a.resources.displayMetrics.density
        // 16 dp below the bottom of the description, where the slider track lies.
        val y = below.bottom + 16 * dp
        val from = sent()
        var t = 0L
        // Each event moves the event time 16 ms forward and idles, so the slider sees a timed
        // drag.
        fun touch(action: Int, x: Float) { (root as View).dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0)); t += 16; idle() }
        // Presses 300 dp to the right of the title's left edge.
        touch(MotionEvent.ACTION_DOWN, title.boundsInRoot.left + 300 * dp)
        // Moves left in 30 dp steps, 300, 270 and so on down to 0, which is eleven moves.
        for (x in 300 downTo 0 step 30) touch(MotionEvent.ACTION_MOVE, title.boundsInRoot.left + x * dp)
        touch(MotionEvent.ACTION_UP, title.boundsInRoot.left)
        assertEquals("1", pushedStr(from, "calrira_zoom_max")) // 拖到最左 = 下限
    }

    @Test
    fun testNotifPostsGivenTitleAndText() {
        // The broadcast is limited to this package and carries the title and text extras.
        app.sendBroadcast(Intent(BuildConfig.APPLICATION_ID + ".TEST_NOTIF").setPackage(app.packageName)
            .putExtra("title", "来自测试").putExtra("txt", "横幅内容"))
        idle()
        // Exactly one notification is posted, with the given title and text in its extras.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("来自测试", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("横幅内容", n.extras.getString(Notification.EXTRA_TEXT))
    }
}
