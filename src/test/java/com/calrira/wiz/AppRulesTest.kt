/*
 * Checks app-side rules in a Robolectric sandbox: what an empty or sentinel app list means,
 * line-based package lists, the changelog flag, the four-item cap on pay shortcuts and the
 * orientation-dependent bubble key. Tests that read settings back call appProcessCfg first. The
 * cap test treats the CFG broadcast count as proof that a write happened.
 */
package com.calrira.wiz

import android.content.Context
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** 应用侧的规则：按应用名单、音乐包名清单、支付快捷方式上限、气泡位置的键。 */
@RunWith(RobolectricTestRunner::class)
class AppRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun drainMainLooper() {
        // Runs queued main-thread work such as toasts and broadcasts so it cannot leak into the
        // next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** 空名单 = 全部应用；关掉最后一个记 "__none__"（全部关闭），而不是退回空名单。 */
    @Test
    fun appListEmptyMeansAllNoneMeansNone() {
        // A key that was never saved reads as an empty list, which admits every package.
        assertTrue(Cfg.inList("calrira_list_never_saved", "com.a"))
        assertEquals(listOf("com.a"), AppPick.toggled(listOf("__none__"), "com.a", true))
        assertEquals(listOf("com.b"), AppPick.toggled(listOf("com.a", "com.b"), "com.a", false))
        assertEquals(listOf("__none__"), AppPick.toggled(listOf("com.a"), "com.a", false))
    }

    @Test
    fun musicListLines() {
        assertEquals("a\nb\n", MusTxt.add("a", "b"))
        // Lines are trimmed before comparing, so " b " matches b, but matching is whole-line, so
        // "ab" does not match a.
        assertTrue(MusTxt.has("a\n b \n", "b"))
        assertFalse(MusTxt.has("ab\n", "a"))
        assertEquals("", MusTxt.remove("a\n", "a"))
    }

    /** 下面两条要从 Cfg 读回刚写的值：按 App 进程的样子准备 Cfg。 */
    private fun appProcessCfg() {
        // 别的测试在本 JVM 里加载模块时接上的 remote prefs 留在同一个 Cfg 上；App 进程里没有它
        Cfg::class.java.getDeclaredField("remotePrefs").apply { isAccessible = true }.set(null, null)
        Cfg.setCtx(app)
    }

    @Test
    fun changelogShownOncePerVersion() {
        appProcessCfg()
        Update.markChangelogShown()
        assertFalse(Update.shouldShowChangelog())
    }

    /** 已开 4 项时再开一项被拒（只弹提示、不写入）；关掉一项后同一项照常写入。 */
    @Test
    fun payShortcutsStopAtFour() {
        appProcessCfg()
        for (k in listOf("calrira_egg_master", "calrira_fly_master", "calrira_pay_on", "calrira_pay_wechat_paycode",
                "calrira_pay_wechat_scan", "calrira_pay_alipay_paycode", "calrira_pay_alipay_scan")) Cfg.save(k, true)
        assertEquals(4, Pay.enabledCount())
        // groupSwitchToggle is private, so it is reached by reflection with its parameter types:
        // Context, alias, a no-argument callback and the new state.
        val m = PaySettingsKt::class.java.getDeclaredMethod("groupSwitchToggle",
            Context::class.java, String::class.java, Function0::class.java, Boolean::class.javaPrimitiveType)
        m.isAccessible = true
        val toggle = { alias: String, on: Boolean -> m.invoke(null, app, alias, { }, on) }
        var from = cfgSent()
        toggle("wechat_paycode@10", true)
        assertEquals("二级页最多 4 项", ShadowToast.getTextOfLatestToast())
        // An unchanged broadcast count shows the refused toggle wrote nothing.
        assertEquals(from, cfgSent())
        toggle("wechat_scan", false)
        from = cfgSent()
        toggle("wechat_paycode@10", true)
        // With one item off the count drops to three, so the same toggle now writes and pushes at
        // least one more broadcast.
        assertTrue(cfgSent() > from)
    }

    /** 已发出的 CFG 广播条数（每次写入都会推送）。 */
    private fun cfgSent() = shadowOf(app).broadcastIntents.count { it.action == BuildConfig.APPLICATION_ID + ".CFG" }

    @Test
    fun bubblePositionKeyFollowsOrientation() {
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals("calrira_bub_pos_land", BubPos.key(app))
        RuntimeEnvironment.setQualifiers("+port")
        assertEquals("calrira_bub_pos", BubPos.key(app))
    }
}
