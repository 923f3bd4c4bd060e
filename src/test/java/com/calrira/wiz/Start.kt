/*
 * Two launchers that run the program without checking anything. app() starts the activity the
 * launcher intent resolves to and prints every text in its Compose semantics tree. module()
 * renames the process to system_server, plays the framework's part for each scoped package, and
 * prints the hooks and log lines each load added. The main looper is driven by bounded steps or
 * timed idles instead of a full idle.
 */
package com.calrira.wiz

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.github.libxposed.api.LocalFramework
import io.github.libxposed.api.XposedModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.RandomAccessFile
import java.lang.reflect.Executable
import java.lang.reflect.Method
import java.time.Duration

/**
 * 两个启动（README「Start」）：不是测试，什么也不断言，`mvn test` 不跑它（类名不合 surefire 的默认匹配）。
 * app：Robolectric 代替手机；module：LocalFramework 代替框架。
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app get() = RuntimeEnvironment.getApplication()

    /** 主线程按步走、有上限：HandBar 每帧重投 Choreographer 回调，idle 系列调用停不下来。 */
    private fun step(n: Int) { val l = shadowOf(Looper.getMainLooper()); repeat(n) { l.runOneTask() } }

    /** 像桌面那样启动：MAIN + LAUNCHER 解析到 .LauncherAlias，再起它的 targetActivity；打印屏上语义树的文字。 */
    @Test
    fun app() {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one activity in this package answers MAIN with LAUNCHER.
        val alias = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        // The alias names its real class in targetActivity, and that class is the one built; the
        // intent still carries the alias name.
        val cls = Class.forName(alias.targetActivity).asSubclass(android.app.Activity::class.java)
        val a = Robolectric.buildActivity(cls, main.setClassName(app.packageName, alias.name)).setup().get()
        // Ten rounds of a short real sleep plus one simulated second each let work on other
        // threads and delayed main-looper tasks settle before the tree is read.
        repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        println("== ${alias.name} -> ${cls.name}")
        fun walk(n: SemanticsNode) {
            val c = n.config
            // listOfNotNull drops whichever of description, text and editable text a node lacks,
            // so a node with none of them prints no line.
            val texts = listOfNotNull(c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
                c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
                c.getOrNull(SemanticsProperties.EditableText)?.text)
            if (texts.isNotEmpty()) println(texts.joinToString(" "))
            n.children.forEach { walk(it) }
        }
        // Each root is measured and laid out first so its semantics tree matches the current
        // state; the walk then goes depth-first from the unmerged root.
        composeRoots(a.window.decorView).forEach { it.measureAndLayoutForTest(); walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** 像 zygote 那样给本进程改名：把 argv 区（/proc/self/stat 第 48、49 项）写成 name 加 NUL。 */
    private fun nameProcess(name: String) {
        // Fields are taken after the last ')' because the command name inside the parentheses may
        // hold spaces or ')'; after the split, f[0] is field 3.
        val f = File("/proc/self/stat").readText().substringAfterLast(')').trim().split(' ') // f[0] 是第 3 项
        // In proc(5), fields 48 and 49 are arg_start and arg_end, the bounds of the argv area.
        val start = f[48 - 3].toLong(); val end = f[49 - 3].toLong()
        // copyOf pads the name with zero bytes up to the full argv length, or cuts it to fit, so
        // none of the old name remains after it.
        RandomAccessFile("/proc/self/mem", "rw").use { it.seek(start); it.write(name.toByteArray().copyOf((end - start).toInt())) }
    }

    /** 演框架的角色：读 java_init.list 建入口，逐个加载 scope.list 的包；打印每个包装下的钩子和模块日志。 */
    @Test
    fun module() {
        // Renaming comes first, because Boot.currentProcessName() is read after this point to
        // report and pass the process name.
        nameProcess("system_server")
        val fw = LocalFramework(app)
        // LocalFramework's private hooks map is read by reflection to count hooks per executable
        // before and after each load.
        val hooks = LocalFramework::class.java.getDeclaredField("hooks").apply { isAccessible = true }
        fun counts() = (hooks.get(fw) as Map<*, *>).mapValues { (it.value as List<*>).size }
        val log = ArrayList<String>()
        // The listener may be called from other threads, so every access to the list is
        // synchronized.
        SLog.listener = SLog.Listener { _, _, line -> synchronized(log) { log.add(line) } }
        val m = Class.forName(StartsTest.resourceLines("META-INF/xposed/java_init.list").single())
            .getConstructor(io.github.libxposed.api.XposedInterface::class.java, XposedModule.ModuleLoadedParam::class.java)
            .newInstance(fw, XposedModule.ModuleLoadedParam { Boot.currentProcessName() }) as XposedModule
        println("== process ${Boot.currentProcessName()}, entry ${m.javaClass.name}")
        val cl = javaClass.classLoader!!
        for (pkg in StartsTest.resourceLines("META-INF/xposed/scope.list")) {
            val before = counts()
            // "android" in the scope list means the system server, which gets
            // onSystemServerLoaded; every other entry is loaded as an app package.
            if (pkg == "android") m.onSystemServerLoaded { cl }
            else m.onPackageLoaded(object : XposedModule.PackageLoadedParam {
                override fun getPackageName() = pkg
                override fun getClassLoader() = cl
            })
            step(200)
            println("== $pkg")
            counts().forEach { (e, n) ->
                val d = n - (before[e] ?: 0)
                // Constructors have no method name, so "<init>" is printed instead.
                if (d > 0) println("hook x$d ${(e as Executable).declaringClass.name}.${if (e is Method) e.name else "<init>"}(${e.parameterTypes.joinToString(",") { it.simpleName }})")
            }
            synchronized(log) { log.forEach { println("log $it") }; log.clear() }
        }
        SLog.listener = null
    }
}
