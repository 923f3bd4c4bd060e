/*
 * Checks module-side helpers without a device: scaling and clamping window rects, parsing uid
 * lines, and finding tasks by reflection. It also covers the heads-up block decision, the
 * three-second cool-down after a close, the translation start hook run through LocalFramework, the
 * thread-bound zoom flag and the on-disk contact list. The small nested classes carry a task id,
 * task or entry under the field and method names the code reads by reflection. reset clears the
 * static hook, caption and FlyH screen state those tests set.
 */
package com.calrira.wiz

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.app.PendingIntent
import android.graphics.Rect
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import com.android.server.am.OplusAppStartupManager
import io.github.libxposed.api.LocalFramework
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ModuleCoreTest {
    // 反射读取用的假对象：任务 id 分别放在字段、方法里，或经所属任务取得
    class IdField(@JvmField val mTaskId: Int)
    class IdMethod(private val id: Int) { fun getTaskId(): Int = id }
    class Record(private val t: Any) { fun getTask(): Any = t }
    class Plain
    class FakeTask(@JvmField val realActivity: ComponentName)
    class FakeCaption(@JvmField val mTask: Any)
    class HuEntry(@JvmField val mEntry: Any)
    class NotifEntry(private val sbn: StatusBarNotification) { fun getSbn(): StatusBarNotification = sbn }

    @After
    fun reset() {
        XBridge.xp = null
        Hooks.sCaption = null
        FlyH.ctx = null
        FlyH.wm = null
        FlyH.sw = 0
        FlyH.sh = 0
        FlyH.den = 0f
    }

    private fun rect(l: Int, t: Int, r: Int, b: Int) = Rect(l, t, r, b)

    @Test
    fun shrinkToKeepsTopLeftAndTruncates() {
        // Left and top stay put while width and height are scaled: 1000 × 2000 at 0.5 becomes 500
        // × 1000 from (100, 200).
        assertEquals(rect(100, 200, 600, 1200), Hooks.shrinkTo(rect(100, 200, 1100, 2200), 0.5f))
        // 1001 × 0.5 = 500.5 is truncated to 500.
        assertEquals(500, Hooks.shrinkTo(rect(0, 0, 1001, 100), 0.5f)!!.width())
        assertNull(Hooks.shrinkTo(rect(0, 0, 100, 100), 0f))
        assertNull(Hooks.shrinkTo(Rect(), 0.5f))
    }

    @Test
    fun miniRectScalesByDefaultPercent() {
        // The default scale works out to 1.35: 400 × 600 becomes 540 × 810.
        assertEquals(rect(0, 0, 540, 810), Hooks.miniRect(rect(0, 0, 400, 600)))
        assertNull(Hooks.miniRect(Rect()))
    }

    @Test
    @Config(qualifiers = "w1080dp-h2400dp-mdpi")
    fun clampRectMovesIntoScreenKeepingSize() {
        // clampRect takes the screen size from FlyH.ctx, which these qualifiers make 1080 × 2400
        // pixels.
        FlyH.ctx = RuntimeEnvironment.getApplication()
        // The rect is shifted, not resized: −50 moves right by 50, and the second moves left 120
        // and up 200 to meet the bottom-right corner.
        assertEquals(rect(0, 100, 300, 500), Hooks.clampRect(rect(-50, 100, 250, 500)))
        assertEquals(rect(780, 2100, 1080, 2400), Hooks.clampRect(rect(900, 2300, 1200, 2600)))
        // A rect wider than the screen is pinned to 0, 0 and keeps its 1200 width.
        val big = Hooks.clampRect(rect(100, 100, 1300, 2700))!!
        assertEquals(0, big.left)
        assertEquals(0, big.top)
        assertEquals(1200, big.width())
        assertNull(Hooks.clampRect(null))
        // 屏幕尺寸未知：原样复制
        val r = rect(-50, 100, 250, 500)
        val same = Hooks.clampIn(r, 0, 2400)
        assertEquals(r, same)
        // With a zero width the result is an equal but separate Rect.
        assertFalse(same === r)
    }

    @Test
    fun packagesListLineGivesUidOnlyForExactPackage() {
        // The first field must equal the package exactly and the second must be a number; com.a.b
        // and a non-numeric uid both give null.
        assertEquals(10123, UChk.listUid("com.a 10123 0 /data/user/0/com.a default:targetSdkVersion=34 3003", "com.a"))
        assertNull(UChk.listUid("com.a.b 10124 0 /data/user/0/com.a.b default 3003", "com.a"))
        assertNull(UChk.listUid("com.a x 0 /data/user/0/com.a", "com.a"))
    }

    @Test
    fun statusUidTakesFirstValueOfUidLine() {
        // Only the first of the Uid values is returned; with no Uid line the result is −1.
        assertEquals(10123, UChk.statusUid("Name:\tcom.a\nUmask:\t0077\nUid:\t10123\t10124\t10125\t10126\nGid:\t1\t1\t1\t1\n"))
        assertEquals(-1, UChk.statusUid("Name:\tcom.a\nGid:\t1\t1\t1\t1\n"))
    }

    @Test
    fun taskIdFromNumberFieldMethodOrOwningTask() {
        // Accepts a bare number, an mTaskId field, a getTaskId method, or a getTask result read
        // the same way; anything else, null included, is −1.
        assertEquals(42, Win.taskId(42))
        assertEquals(7, Win.taskId(IdField(7)))
        assertEquals(9, Win.taskId(IdMethod(9)))
        assertEquals(11, Win.taskId(Record(IdField(11))))
        assertEquals(-1, Win.taskId(Plain()))
        assertEquals(-1, Win.taskId(null))
    }

    @Test
    fun sameTaskBySameObjectOrSamePositiveId() {
        val p = Plain()
        // The same object matches even without an id; different objects match only on equal
        // positive ids, so two id-less objects do not.
        assertTrue(Win.sameTask(p, p))
        assertTrue(Win.sameTask(IdField(7), IdMethod(7)))
        assertFalse(Win.sameTask(IdField(7), IdField(8)))
        assertFalse(Win.sameTask(Plain(), Plain()))
        assertFalse(Win.sameTask(null, p))
    }

    @Test
    fun headsUpBlockFollowsTheSettingAndMarksTheEntry() {
        // The per-app switch hangs on a blanked key (Cfg.msgMaster), so its state isn't set here:
        // whatever it reads, the decision and the mark follow it.
        val sbn = StatusBarNotification("com.hu.off", "com.hu.off", 1, null, 10001, 0,
            Notification(), Process.myUserHandle(), null, 0L)
        val entry = HuEntry(NotifEntry(sbn))
        assertEquals("com.hu.off", Hooks.pkgOfEntry(entry))
        val on = Cfg.nohuAppOn("com.hu.off")
        assertEquals(on, Hooks.nohuShouldBlock(entry, "com.hu.off"))
        assertEquals(on, Hooks.markOf(entry))
    }

    @Test
    fun closedPackageCoolsForThreeSeconds() {
        // One package is recorded by the hook from its task argument, the other by doClose through
        // the caption's task.
        Hook(1).afterHookedMethod(XMP(null, arrayOf(FakeTask(ComponentName("com.cool.one", "A")))))
        Hooks.sCaption = FakeCaption(FakeTask(ComponentName("com.cool.two", "B")))
        Hooks.doClose()
        assertTrue(Hooks.closeCoolingPkg("com.cool.one"))
        assertTrue(Hooks.closeCoolingPkg("com.cool.two"))
        assertFalse(Hooks.closeCoolingPkg("com.cool.other"))
        assertFalse(Hooks.closeCoolingPkg(null))
        // At 2999 ms the package is still cooling; one more millisecond ends it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2999))
        assertTrue(Hooks.closeCoolingPkg("com.cool.one"))
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertFalse(Hooks.closeCoolingPkg("com.cool.one"))
        assertFalse(Hooks.closeCoolingPkg("com.cool.two"))
    }

    @Test
    fun transFixHookLetsTranslationServiceStart() {
        val fw = LocalFramework(RuntimeEnvironment.getApplication())
        XBridge.xp = fw
        TransFix.install(javaClass.classLoader!!)
        val m = OplusAppStartupManager::class.java.declaredMethods.first { it.name == "isAllowStartFromStartService" }
        val mgr = OplusAppStartupManager()
        val trans = Intent("oplus.intent.action.GLOBAL_TRANSLATION")
        // The same call allows an intent with the translation action and refuses one with any
        // other action.
        assertEquals(true, fw.invoke(m, mgr, null, "com.x", 10001, null, "svc", trans))
        assertEquals(false, fw.invoke(m, mgr, null, "com.x", 10001, null, "svc", Intent("com.x.OTHER")))
    }

    @Test
    fun crossZoomFlagLapsesOnTheFiringThread() {
        val worker = Executors.newSingleThreadExecutor()
        try {
            val intent = Intent().setComponent(ComponentName("com.zoom.t", "com.zoom.t.Main"))
            // fire and both inZoomNow checks run on one worker thread, since the flag is per
            // thread; idling the main looper 1.3 s lets it lapse.
            assertTrue(worker.submit<Boolean> { CrossZoom.fire(intent, 0, null as ClassLoader?) }.get())
            assertTrue(worker.submit<Boolean> { CrossZoom.inZoomNow() }.get())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
            assertFalse(worker.submit<Boolean> { CrossZoom.inZoomNow() }.get())
        } finally {
            worker.shutdownNow()
        }
    }

    @Test
    fun contactsSavedOnFirstRunSurviveTheNextLoad() {
        val dir = File(NotifContacts.DIR)
        fun field(name: String) = NotifContacts::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)
        // The in-memory records and the private write executor are read by reflection so restart
        // can mimic a new process.
        val recs = field("RECS") as MutableMap<*, *>
        val worker = field("EX") as ExecutorService
        // Clears the records under their own lock and marks them unloaded, as in a fresh start.
        fun restart() { synchronized(recs) { recs.clear() }; NotifContacts.loaded = false }
        // 头像和写盘在它自己的后台线程：排空它，再让主线程的防抖写盘跑起来，两轮后不再有待办
        fun settle() = repeat(2) { worker.submit {}.get(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        dir.deleteRecursively()
        restart()
        try {
            NotifContacts.load() // 第一次运行：目录还没有
            val app = RuntimeEnvironment.getApplication()
            val n = Notification.Builder(app, "c").setContentTitle("Alice").setContentIntent(
                PendingIntent.getActivity(app, 0, Intent().setPackage("com.tencent.mm"), PendingIntent.FLAG_IMMUTABLE)).build()
            NotifContacts.onNotify("com.tencent.mm", n, 0)
            settle()
            restart()
            NotifContacts.load()
            assertEquals(listOf("Alice"), NotifContacts.recent("com.tencent.mm", 0, 5).map { it.name })
            val list = File(NotifContacts.LIST)
            assertTrue("list file deleted", list.exists())
            // The saved line starts with user 0, the package and the title twice, separated by
            // tabs.
            assertTrue(list.readText().startsWith("0\tcom.tencent.mm\tAlice\tAlice\t"))
        } finally {
            restart()
            dir.deleteRecursively()
        }
    }
}
