package com.calrira.wiz

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import java.io.File
import java.time.Duration

/** 应用侧各项工作：经应用自己的连接走一遍（外壳、二级页、设置行、日志页、接收器）。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class AppPagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val cfgAction = BuildConfig.APPLICATION_ID + ".CFG"

    private val opened = ArrayList<ActivityController<out Activity>>()

    /**
     * 关掉开过的页面，再等后台协程（主页的 su 检测）回到主线程并排空：测试之间主线程队列被清空时，
     * Compose 的主调度器若还有待发的任务，之后的测试里就不再运行。
     */
    @After
    fun drainMainLooper() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun composeRoots(v: View): List<RootForTest> = when (v) {
        is RootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** 合并后的语义树里看得见的节点（屏外的分页裁成空矩形）。 */
    private fun nodes(a: Activity): List<SemanticsNode> {
        idle()
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { if (!n.boundsInRoot.isEmpty) out.add(n); n.children.forEach { walk(it) } }
        composeRoots(a.window.decorView).forEach { it.measureAndLayoutForTest(); walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    private fun SemanticsNode.text(): String =
        config.getOrNull(SemanticsProperties.Text)?.joinToString("|") { it.text }.orEmpty()

    private fun shows(a: Activity, s: String) = nodes(a).any { it.text().contains(s) }

    /** 带点击动作、文字含 s 的那一行。 */
    private fun row(a: Activity, s: String): SemanticsNode =
        nodes(a).first { it.text().contains(s) && it.config.getOrNull(SemanticsActions.OnClick) != null }

    private fun click(n: SemanticsNode) { n.config[SemanticsActions.OnClick].action!!.invoke(); idle() }

    private fun openPage(page: Int): Activity =
        open(PageActivity::class.java, Intent(app, PageActivity::class.java).putExtra(PageActivity.EXTRA_PAGE, page))

    /** 单条推给 system_server 的 CFG 广播里 key 的值（从第 from 条起）。 */
    private fun pushed(from: Int, key: String): Int? = shadowOf(app).broadcastIntents.drop(from)
        .firstOrNull { it.action == cfgAction && it.extras?.keySet() == setOf(key) }?.getIntExtra(key, -1)

    private fun pushedStr(from: Int, key: String): String? = shadowOf(app).broadcastIntents.drop(from)
        .firstOrNull { it.action == cfgAction && it.extras?.keySet() == setOf(key) }?.getStringExtra(key)

    /** 从 c 起的全部 startActivity（启动任务可能先请求过「修改系统设置」）。 */
    private fun started(c: Context): List<Intent> =
        generateSequence { if (c is Activity) shadowOf(c).nextStartedActivity else shadowOf(app).nextStartedActivity }.toList()

    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    @Test
    fun tabSwitchChangesShellPage() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        assertFalse(shows(a, "诊断与日志"))
        CouiShell.selectTab(2)
        assertEquals(CouiShell.LOG_PAGE, MainActivity.cur)
        assertTrue(shows(a, "诊断与日志"))
    }

    @Test
    fun featureRowOpensItsPage() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(0)
        click(row(a, "通知气泡"))
        val started = started(a).single { it.component?.className == PageActivity::class.java.name }
        assertEquals(12, started.getIntExtra(PageActivity.EXTRA_PAGE, -1))
    }

    @Test
    fun demoTabShowsItsDemo() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(0)
        click(row(a, "自由"))
        assertTrue(shows(a, "自由小窗"))
        assertFalse(shows(a, "边角手势打开小窗"))
    }

    @Test
    fun startupRunsDiagnosticAndShowsReply() {
        val a = open(MainActivity::class.java)
        idle()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == BuildConfig.APPLICATION_ID + ".DIAG_REQ" })
        app.sendBroadcast(Intent(BuildConfig.APPLICATION_ID + ".DIAG").putExtra("data", "Master=1"))
        CouiShell.selectTab(2)
        assertTrue(shows(a, "功能总开关"))
    }

    @Test
    fun projectLinkOpensInBrowser() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        click(row(a, "开源仓库"))
        assertEquals("https://git.example/dev/window-mod", started(a).single { it.action == Intent.ACTION_VIEW }.dataString)
    }

    @Test
    fun hideIconSwitchTogglesLauncherEntry() {
        val a = open(MainActivity::class.java)
        CouiShell.selectTab(1)
        val r = row(a, "隐藏桌面图标")
        val was = r.config[SemanticsProperties.ToggleableState] == ToggleableState.On
        click(r)
        val alias = ComponentName(app.packageName, app.packageName + ".LauncherAlias")
        assertEquals(if (was) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            app.packageManager.getComponentEnabledSetting(alias))
    }

    @Test
    fun diagExtraShowsStoredDiagnostic() {
        open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("diag", true))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun everySubPageComposesWithItsTitle() {
        val titles = MIGRATED_PAGES.mapValues { it.value.title } + mapOf(3 to "选择音乐 App", 6 to "通知气泡")
        assertEquals(MIGRATED_PAGES.keys + CUSTOM_PAGES, titles.keys)
        for ((page, title) in titles) assertTrue("page $page", shows(openPage(page), title))
    }

    @Test
    fun switchRowSavesThroughCfg() {
        val a = openPage(10)
        val r = row(a, "屏蔽左右下角呼出菜单")
        val was = r.config[SemanticsProperties.ToggleableState] == ToggleableState.On
        val from = shadowOf(app).broadcastIntents.size
        click(r)
        assertEquals(if (was) 0 else 1, pushed(from, "calrira_game_block"))
    }

    @Test
    fun appListPageSavesAnAppSwitch() {
        val ri = ResolveInfo().apply {
            nonLocalizedLabel = "Chat"
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.chat"; name = "com.example.chat.Main"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.chat" }
            }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri)
        val all = nodes(openPage(6)).let { n -> n.drop(n.indexOfFirst { it.text() == "Chat" }) }
        val sw = all.drop(all.indexOfFirst { it.text() == "通知气泡" })
            .first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        val was = sw.config[SemanticsProperties.ToggleableState] == ToggleableState.On
        val from = shadowOf(app).broadcastIntents.size
        click(sw)
        val key = "calrira_bubble_apps"
        val saved = shadowOf(app).broadcastIntents.drop(from)
            .first { it.action == cfgAction && it.extras?.keySet() == setOf(key) }.getStringExtra(key)!!
        assertEquals(!was, "com.example.chat" in saved.split(";"))
    }

    @Test
    fun inlineChoiceSavesItsCode() {
        val (label, code) = if (Cfg.idxSide() == "L") "两侧" to "B" else "左侧" to "L"
        val a = openPage(13)
        val from = shadowOf(app).broadcastIntents.size
        click(row(a, label))
        assertEquals(code, pushedStr(from, "calrira_idx_side"))
    }

    @Test
    fun notificationFoldRowOpensSystemSettings() {
        val main = open(MainActivity::class.java)
        click(row(openPage(11), "通知收纳"))
        assertTrue(started(main).any { it.action == "android.settings.NOTIFICATION_SETTINGS" })
    }

    @Test
    fun lightOpenCardTogglesItsScene() {
        val a = openPage(15)
        var from = shadowOf(app).broadcastIntents.size
        click(row(a, "竖屏打开通知"))
        val first = pushed(from, "calrira_light_notif_port")
        from = shadowOf(app).broadcastIntents.size
        click(row(a, "竖屏打开通知"))
        assertEquals(1 - first!!, pushed(from, "calrira_light_notif_port"))
    }

    @Test
    fun musicPageSelectsAnApp() {
        val pkg = "com.spotify.music"
        val ri = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg }
            }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri)
        Cfg.setCtx(app)
        MainActivity.sMus = null // 清掉别的测试里 MainActivity 扫描留下的缓存
        val a = openPage(3)
        val from = shadowOf(app).broadcastIntents.size
        click(row(a, pkg))
        assertEquals(pkg, pushedStr(from, "calrira_music_pkg"))
    }

    @Test
    fun bubblePositionEditorSavesPosition() {
        val a = openPage(2)
        click(row(a, "气泡位置"))
        val save = allViews(a.window.decorView).filterIsInstance<TextView>().first { it.text == "保存" }
        val from = shadowOf(app).broadcastIntents.size
        save.performClick()
        idle()
        assertTrue(pushedStr(from, "calrira_bub_pos")!!.matches(Regex("-?\\d+,-?\\d+")))
    }

    @Test
    fun logModeFlipsQuietAndDebug() {
        val log = LogCenter(app)
        var from = shadowOf(app).broadcastIntents.size
        log.setMode(2)
        assertEquals(1, pushed(from, "calrira_log_quiet"))
        assertEquals(0, pushed(from, "calrira_dbg"))
        from = shadowOf(app).broadcastIntents.size
        log.setMode(0)
        assertEquals(0, pushed(from, "calrira_log_quiet"))
        assertEquals(1, pushed(from, "calrira_dbg"))
    }

    @Test
    fun updateInstallActionStartsInstaller() {
        assertNotNull(app.packageManager.getReceiverInfo(ComponentName(app, UpdateReceiver::class.java), 0))
        File(app.cacheDir, "calrira-update.apk").writeBytes(ByteArray(2048))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        UpdateReceiver().onReceive(app, Intent(Update.ACTION_INSTALL))
        assertEquals("application/vnd.android.package-archive", started(app).single { it.action == Intent.ACTION_VIEW }.type)
    }

    @Test
    fun cfgSetWritesBoolean() {
        val key = "calrira_sug_keep"
        CfgSet().onReceive(app, Intent(Cfg.ACTION_SET).putExtra("key", key).putExtra("value", true))
        assertEquals("1", Cfg.ggetC(app, key))
        CfgSet().onReceive(app, Intent(Cfg.ACTION_SET).putExtra("key", key).putExtra("value", false))
        assertEquals("0", Cfg.ggetC(app, key))
    }

    @Test
    fun resetListsTurnsOffBlockingSwitches() {
        val from = shadowOf(app).broadcastIntents.size
        TestNotif().onReceive(app, Intent(BuildConfig.APPLICATION_ID + ".RESET_LISTS"))
        assertEquals(0, pushed(from, "calrira_nohu_all"))
        assertEquals(0, pushed(from, "calrira_sug_msg"))
    }
}
