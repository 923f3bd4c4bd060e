package com.calrira.wiz

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** 应用侧各项工作：经应用自己的连接走一遍（外壳、二级页、设置行、日志页、接收器）。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class AppPagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val cfgAction = BuildConfig.APPLICATION_ID + ".CFG"

    @After
    fun drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun composeRoots(v: View): List<RootForTest> = when (v) {
        is RootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** 合并后的语义树里的全部节点。 */
    private fun nodes(a: Activity): List<SemanticsNode> {
        idle()
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        composeRoots(a.window.decorView).forEach { walk(it.semanticsOwner.rootSemanticsNode) }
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
        Robolectric.buildActivity(PageActivity::class.java, Intent(app, PageActivity::class.java).putExtra(PageActivity.EXTRA_PAGE, page)).setup().get()

    /** 单条推给 system_server 的 CFG 广播里 key 的值（从第 from 条起）。 */
    private fun pushed(from: Int, key: String): Int? = shadowOf(app).broadcastIntents.drop(from)
        .firstOrNull { it.action == cfgAction && it.extras?.keySet() == setOf(key) }?.getIntExtra(key, -1)

    @Test
    fun tabSwitchChangesShellPage() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        CouiShell.selectTab(1)
        assertFalse(shows(a, "诊断与日志"))
        CouiShell.selectTab(2)
        assertEquals(CouiShell.LOG_PAGE, MainActivity.cur)
        assertTrue(shows(a, "诊断与日志"))
    }

    @Test
    fun featureRowOpensItsPage() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        CouiShell.selectTab(0)
        click(row(a, "通知气泡"))
        val started = shadowOf(a).nextStartedActivity
        assertEquals(PageActivity::class.java.name, started.component?.className)
        assertEquals(12, started.getIntExtra(PageActivity.EXTRA_PAGE, -1))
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
        val it = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, it.action)
        assertEquals("application/vnd.android.package-archive", it.type)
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
