/*
 * Checks the letter index: how a name is bucketed by first letter, how IdxBar groups pinned,
 * installed and recent apps, and whether its grid draws and hit-tests past twelve rows. It also
 * checks that the first show keeps the overlay attached and how clone entries tag their user.
 * Tests swap Cfg's remote preferences for a private SharedPreferences file and seed IdxBar's
 * static caches directly. restore puts the old preferences back and clears every cache, view and
 * flag those tests touched.
 */
package com.calrira.wiz

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** 字母引索：首字母分桶 (PinUI.firstLetter) 与 IdxBar 的分组。 */
@RunWith(RobolectricTestRunner::class)
class LetterIndexTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    // Cfg.attachRemote 每个进程只接第一次，同一 JVM 里的测试无法靠它换配置，只好直接换、用完还原
    private val prefsField = Cfg::class.java.getDeclaredField("remotePrefs").apply { isAccessible = true }
    /**
     * Captured when the test instance is built, so restore can put back whatever was attached
     * before.
     */
    private val oldPrefs = prefsField.get(null)

    @After
    fun restore() {
        prefsField.set(null, oldPrefs)
        IdxBar.rootView = null
        IdxBar.appsCache = null; IdxBar.lastApps = null; IdxBar.appsCacheAt = 0L
        IdxBar.prefetching = false
        IdxBar.clsCache.clear(); IdxBar.letters.clear(); IdxBar.groups.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun firstLetterBuckets() {
        // An empty name goes to A, and lowercase is upper-cased. Names starting with a digit or an
        // ASCII symbol just outside the letter ranges go to #. The Chinese names land on the Latin
        // initials asserted below.
        assertEquals("A", PinUI.firstLetter(""))
        assertEquals("Z", PinUI.firstLetter("zoom"))
        assertEquals("B", PinUI.firstLetter("Bilibili"))
        for (s in listOf("12306", "@home", "[x]", "`x", "{x")) assertEquals(s, "#", PinUI.firstLetter(s))
        assertEquals("W", PinUI.firstLetter("微信"))
        assertEquals("T", PinUI.firstLetter("淘宝"))
        assertEquals("A", PinUI.firstLetter("阿里"))
    }

    @Test
    fun indexGroupsPinsThenLettersThenRecentsUnderHash() {
        val p = ctx.getSharedPreferences("calrira_idx_test", Context.MODE_PRIVATE)
        p.edit().putBoolean("_migrated_v1", true)
            .putString(Cfg.K_IDX_PINS, "com.p#com.p.Main")
            // 已固定的最近应用不再列出；无分隔符的行跳过
            .putString("recents", "Pinned\u0001com.p\nRec\u0001com.r\nbad line")
            .commit()
        prefsField.set(null, p)
        // Launch classes for the pinned and recent packages; the recent entry is expected back as
        // com.r#com.r.Main.
        IdxBar.clsCache["com.p"] = "com.p.Main"
        IdxBar.clsCache["com.r"] = "com.r.Main"
        IdxBar.appsCache = arrayListOf(
            "微信\u0001com.w#W", "zoom\u0001com.z#Z", "12306\u0001com.n#N", "Alpha\u0001com.a#A", "阿里\u0001com.ali#L"
        )
        IdxBar.appsCacheAt = SystemClock.elapsedRealtime()
        // The cache is stamped with the current clock and prefetching is set; the assertions
        // expect these five entries, not a fresh app scan.
        IdxBar.prefetching = true
        IdxBar.letters.clear()
        IdxBar.rootView = FrameLayout(ctx).apply { visibility = View.GONE }

        IdxBar.refreshIfIdle(ctx)

        // ★ holds the pins and comes first, then the letters in order, with # last; # holds 12306,
        // then a recents header and the one recent app that is not pinned.
        assertEquals(listOf("★", "A", "W", "Z", "#"), IdxBar.letters)
        assertEquals(listOf("com.p#com.p.Main"), IdxBar.groups["★"]!!.map { it[0] })
        assertEquals(listOf("com.a#A", "com.ali#L"), IdxBar.groups["A"]!!.map { it[0] })
        assertEquals(listOf("com.n#N", "@h:最近应用", "com.r#com.r.Main"), IdxBar.groups["#"]!!.map { it[0] })
    }

    @Test
    fun hashGroupPastTwelveRowsDrawsAndHitTests() {
        // 45 个应用占满 11 行、第 12 行一个，再加「最近应用」标题和一个最近应用：行数过 12
        val apps = ArrayList<Array<Any?>>()
        for (i in 0 until 45) apps.add(arrayOf("com.n$i#N", "N$i"))
        apps.add(arrayOf("@h:最近应用", "最近应用"))
        apps.add(arrayOf("com.r#com.r.Main", "Rec"))
        val grid = IdxBar.GridView(ctx)
        grid.setData(apps, "#")
        grid.layout(0, 0, grid.wantedW, grid.wantedH)
        grid.draw(Canvas(Bitmap.createBitmap(grid.wantedW, grid.wantedH, Bitmap.Config.ARGB_8888)))
        // A point below the grid's wanted height hits no entry and returns −1.
        assertEquals(-1, grid.hitTest(1, grid.wantedH + 10))
    }

    @Test
    fun firstShowKeepsTheOverlayItBuilds() {
        val p = ctx.getSharedPreferences("calrira_idx_show", Context.MODE_PRIVATE)
        p.edit().putBoolean("_migrated_v1", true).putString(Cfg.K_IDX_MASTER, "1").commit()
        prefsField.set(null, p)
        // 本机 /data/system/calrira_cfg 里较新的同名文件会盖过 prefs（别的测试写过）：测试期间把它的时间拨回
        val sysFile = File("/data/system/calrira_cfg", Cfg.K_IDX_MASTER)
        // lastModified is 0 when the file is absent, so the finally block restores the time only
        // when it was positive.
        val sysMt = sysFile.lastModified()
        sysFile.setLastModified(0L)
        IdxBar.appsCache = arrayListOf("Alpha\u0001com.a#A")
        IdxBar.appsCacheAt = SystemClock.elapsedRealtime()
        IdxBar.prefetching = true
        try {
            assertTrue(Cfg.idxMaster())
            IdxBar.show(ctx, 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            // The root view built by the first show must still have a parent after 300 ms.
            assertNotNull("overlay detached", IdxBar.rootView!!.parent)
        } finally {
            IdxBar.hide()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Clears the views and blur progress the show created so later tests start without an
            // overlay.
            IdxBar.layer = null; IdxBar.grid = null; IdxBar.barView = null; IdxBar.blurProgress = 1f
            if (sysMt > 0L) sysFile.setLastModified(sysMt)
        }
    }

    @Test
    fun cloneEntriesCarryTheirUserInTheTag() {
        // User 0 adds nothing to the tag; user 999 is appended after a second #.
        assertEquals("com.a#com.a.Main", AppList.E("A", "com.a", "com.a.Main", 0).tag())
        assertEquals("com.a#com.a.Main#999", AppList.E("A", "com.a", "com.a.Main", 999).tag())
    }
}
