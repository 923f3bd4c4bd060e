/*
 * Loads ModuleEntry into LocalFramework under a chosen package name, then checks what the module's
 * process-side jobs leave behind. A hooked onNewIntent raises the URL counter Ev.cUrl, Caps
 * reports are read back, and More.fireTool calls a side-bar tool. Web, Rx and Caps keep static
 * flags and sets that outlive one test in the sandbox. So each test first resets the ones it
 * depends on by reflection, and reset() clears XBridge.xp and Ui.appCtx and drains the main looper
 * afterwards.
 */
package com.calrira.wiz

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.oplus.smartsidebar.panelview.edgepanel.data.entrybeans.ToolEntryHelper
import io.github.libxposed.api.LocalFramework
import io.github.libxposed.api.XposedModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 框架替身加载模块后，各进程里的活儿：网页钩子、能力上报。 */
@RunWith(RobolectricTestRunner::class)
class ModuleJobsTest {
    /**
     * JUnit makes a new instance per test, so each test gets a framework with an empty hook table.
     */
    private val fw = LocalFramework(RuntimeEnvironment.getApplication())

    @After
    fun reset() {
        // Both fields are static and outlive the test; nulling them keeps the next test from
        // reaching this test's framework or context.
        XBridge.xp = null
        Ui.appCtx = null
        // Runs main-looper work that is still queued, so it does not run inside the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The lambda answers the process-name query with pkg, as StartsTest does with its
     * ModuleLoadedParam, so the entry acts as if it runs in that package's own process. The test
     * class loader lets the load find classes from the test tree.
     */
    private fun load(pkg: String) = ModuleEntry(fw) { pkg }.onPackageLoaded(object : XposedModule.PackageLoadedParam {
        override fun getPackageName() = pkg
        override fun getClassLoader() = javaClass.classLoader!!
    })

    @Test
    fun webUrlFromActivityReachesEvUrl() {
        // 沙箱跨测试保留静态状态：清掉“一个进程只挂一次 / 只注册一次”的标志
        Web::class.java.getDeclaredField("hooked").apply { isAccessible = true }.set(null, false)
        Rx::class.java.getDeclaredField("done").apply { isAccessible = true }.set(null, false)
        Ctx.clear()
        Rx.install()
        load("com.android.browser")
        val before = Ev.cUrl
        // The hook runs only because the call goes through fw.invoke; calling onNewIntent directly
        // would bypass the recorded interceptors.
        val onNewIntent = Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
        fw.invoke(onNewIntent, Robolectric.buildActivity(Activity::class.java).get(),
            Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/web-hook")))
        // Lets work the hook posted to the main looper run before the counter is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The count is compared against its earlier value because Ev.cUrl is static and other
        // tests may already have raised it.
        assertEquals(before + 1, Ev.cUrl)
    }

    @Test
    fun appReadsCapabilitiesTheLauncherReported() {
        // 上报去重集合也跨测试保留，而 Settings 每个测试都清空
        (Caps::class.java.getDeclaredField("sentOk").apply { isAccessible = true }.get(null) as HashSet<*>).clear()
        load("com.android.launcher")
        // The context is set only after the launcher load, so the capabilities are read back from
        // the app side.
        Ui.appCtx = RuntimeEnvironment.getApplication()
        assertEquals(true, Caps.supported("launcher"))         // 测试树里有 TouchInteractionService
        assertEquals(false, Caps.supported("recents_clear"))   // 没有 com.android.launcher.Launcher
    }

    @Test
    fun capabilityReportedBackOnEndsSupported() {
        (Caps::class.java.getDeclaredField("sentOk").apply { isAccessible = true }.get(null) as HashSet<*>).clear()
        Ui.appCtx = RuntimeEnvironment.getApplication()
        // The last report for a key decides: true then false reads as unsupported, and a later
        // true reads as supported again.
        Caps.report("mute", true)
        Caps.report("mute", false)
        assertEquals(false, Caps.supported("mute"))
        Caps.report("mute", true)
        assertEquals(true, Caps.supported("mute"))
    }

    @Test
    fun fireToolRunsTheToolsHandle() {
        // handled is static, so it is cleared before and after the check to keep a leftover alias
        // from passing it or leaking into other tests.
        ToolEntryHelper.handled = null
        // A true return plus the recorded alias show that the call reached Tool.handle() for
        // "screenshot".
        assertTrue(More.fireTool("screenshot"))
        assertEquals("screenshot", ToolEntryHelper.handled)
        ToolEntryHelper.handled = null
    }
}
