/*
 * Handles the back press on a secondary page of a package's fullscreen task, keeping the user in
 * the floating window or on the main screen. armFromCurrent records the task's id, top activity
 * class, package and user, and sets armed. After 700 ms it brings that task to the front and
 * caches the id of a visible zoomed task. A watcher polls every 400 ms. Hooks that install puts on
 * ActivityRecord's finish methods call onFinishCandidate, which, while armed, cancels a matching
 * finish and redirects. Hooks and posted callbacks share the volatile fields, and disarm clears
 * armed and the cache.
 */
package com.calrira.wiz

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.lang.reflect.Method

object SplitGuard {

    private const val TAG = "Split"
    private const val ARM_TTL = 60_000L

    @Volatile private var armed = false
    @Volatile private var splitTask = 0
    @Volatile private var splitClass: String? = null
    @Volatile private var splitPkg: String? = null
    @Volatile private var splitUser = -1
    /**
     * Each startWatcher call increments this, so the loop of an earlier watcher stops at its next
     * tick.
     */
    @Volatile private var watchGen = 0

    /**
     * Every delayed step (the pull to front, watcher ticks, relaunch, task removal) runs on the
     * main looper through this handler.
     */
    private val main = Handler(Looper.getMainLooper())

    class TaskInfo(val taskId: Int, val topClass: String?, val secondary: Boolean, val user: Int)

    // 该包的全屏任务顶部是否为非启动 activity（即二级页）
    @JvmStatic
    @JvmOverloads
    fun isSecondaryFullscreen(pkg: String?, user: Int = -1): Boolean {
        // When Cfg.splitWin() is false, this returns false without querying any tasks.
        if (!Cfg.splitWin()) return false
        return info(pkg, user)?.secondary ?: false
    }

    // 按当前全屏任务布防，并启动看门狗
    @JvmStatic
    @JvmOverloads
    fun armFromCurrent(pkg: String?, user: Int = -1) {
        // info returns null for an empty package, for no fullscreen task, or on any exception, and
        // then nothing is armed.
        val i = info(pkg, user) ?: return
        splitTask = i.taskId
        splitClass = i.topClass
        splitPkg = pkg
        // A negative user takes the user from the task. For example, user -1 and task uid 1010045
        // give 10.
        splitUser = if (user < 0) i.user else user
        armedAt = SystemClock.uptimeMillis()
        armed = true
        SLog.i("$TAG: 布防 task=${i.taskId} u=$splitUser cls=${i.topClass} pkg=$pkg 二级页=${i.secondary}")
        val tid = i.taskId
        val u = splitUser
        // The 700 ms callback checks this snapshot, so a later arm or a disarm makes it do
        // nothing.
        val at = armedAt
        main.postDelayed({
            if (!armed || armedAt != at) return@postDelayed
            frontTask(tid)
            val zid = zoomTaskId(pkg ?: "", u)
            // Only a positive id replaces the cache, so a failed lookup keeps the earlier value.
            if (zid > 0) zoomTaskCache = zid
        }, 700)
        startWatcher(tid)
    }

    @JvmStatic
    fun disarm(reason: String) {
        // Only armed and the zoom cache are reset, and repeat calls do nothing and log nothing.
        if (!armed) return
        armed = false
        zoomTaskCache = 0
        SLog.i("$TAG: 解除($reason)")
    }

    private fun clsOf(rec: Any): String? = try {
        (Rt.get(rec, "mActivityComponent") as? ComponentName)?.className
    } catch (_: Throwable) { null }

    private fun frontTask(taskId: Int) {
        if (taskId <= 0) return
        try {
            val ctx = Cfg.sysContext() ?: return
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) ?: return
            // The method is found by name and a parameter count of two, then called with the task
            // id and 0. Every failure is swallowed.
            val m: Method = Rt.methodByName(am.javaClass, "moveTaskToFront", 2) ?: return
            Rt.invoke(m, am, arrayOf<Any?>(taskId, 0))
            SLog.i("$TAG: 前拉二级页 task#$taskId")
        } catch (_: Throwable) {}
    }

    private fun info(pkg: String?, user: Int): TaskInfo? {
        if (pkg.isNullOrEmpty()) return null
        return try {
            val t = FlyH.fullscreenTaskOf(pkg, user)
            if (t == null) { logDecision("noFullTask", pkg, -1, null, null, 0); return null }
            val tid = Win.taskId(t)
            val topCls = topClassOf(pkg, tid)
            val mainCls = mainClassOf(pkg)
            // A task is secondary only when both class names are known and differ. An unknown name
            // counts as not secondary.
            val kids = when {
                mainCls == null || topCls == null -> false
                topCls != mainCls -> true // 顶部不是启动 activity = 二级页
                else -> false
            }
            logDecision("ok", pkg, tid, topCls, mainCls, if (kids) 1 else 0)
            // Integer division of the uid gives the user index, for example 1010045 / 100000 = 10.
            TaskInfo(tid, topCls, kids, Win.taskUid(t) / 100000)
        } catch (_: Throwable) { null }
    }

    private fun logDecision(verdict: String, pkg: String, task: Int, top: String?, main: String?, kids: Int) {
        val now = SystemClock.uptimeMillis()
        // One shared 1 s window drops any decision log that comes too soon, whatever its verdict.
        if (now - lastDecisionAt < 1_000) return
        lastDecisionAt = now
        SLog.i("$TAG: 判定[$verdict] pkg=$pkg task=$task top=$top main=$main kids=$kids")
    }

    private fun pkgOf(rec: Any): String? = try {
        (Rt.get(rec, "mActivityComponent") as? ComponentName)?.packageName
    } catch (_: Throwable) { null }

    private fun removeTask(taskId: Int) {
        if (taskId <= 0) return
        try {
            val wms = Hooks.wms() ?: return
            // mAtms 或 mAtmService 二选一
            val atms = Rt.get(wms, "mAtms") ?: Rt.get(wms, "mAtmService") ?: return
            // removeTask is looked up with a single int parameter.
            val m = Rt.method(atms.javaClass, "removeTask", *arrayOf(java.lang.Integer.TYPE)) ?: return
            Rt.invoke(m, atms, arrayOf<Any>(taskId))
        } catch (_: Throwable) {}
    }

    // 轮询原任务：超时解除，原任务消失则回主界面
    private fun startWatcher(tid: Int) {
        watchGen++
        val gen = watchGen
        // With a 20 s deadline and 400 ms ticks, the watcher makes about 50 checks before it
        // disarms.
        val deadline = SystemClock.uptimeMillis() + 20 * 1000L
        val tick = object : Runnable {
            override fun run() {
                // A stale generation or a disarm ends the loop without reposting.
                if (gen != watchGen || !armed) return
                if (SystemClock.uptimeMillis() > deadline) {
                    SLog.i("$TAG: 看门狗超时，解除")
                    disarm("watch-timeout"); return
                }
                if (!taskAlive(tid)) {
                    SLog.i("$TAG: 原 task#$tid 已消失 → 回主界面")
                    dashToMain("taskGone")
                    return
                }
                main.postDelayed(this, 400)
            }
        }
        main.postDelayed(tick, 400)
    }

    // 原 task 是否仍存在（任务列表里有 → true）。查询失败按存活处理
    private fun taskAlive(tid: Int): Boolean = try {
        val atmClass = Class.forName("android.app.ActivityTaskManager")
        val atm = Rt.invoke(Rt.methodByName(atmClass, "getService", 0), null, null)
        var alive = true
        if (atm != null) {
            val tasks = Rt.callLoose(atm, "getTasks", arrayOf<Any?>(30)) as? List<*>
            // A null list or a null service counts as alive, so only a list that lacks the id
            // sends the user home.
            alive = tasks?.any { t -> (Rt.get(t ?: return@any false, "taskId") as? Number)?.toInt() == tid } ?: true
        }
        alive
    } catch (_: Throwable) { true }

    private fun dashToMain(reason: String) {
        // The package and user are read before disarm, because the relaunch below needs them.
        val pkg = splitPkg
        val user = splitUser
        disarm("dash-$reason")
        if (pkg.isNullOrEmpty()) return
        main.postDelayed({
            try {
                val ctx = Cfg.sysContext() ?: return@postDelayed
                val intent = ctx.packageManager.getLaunchIntentForPackage(pkg) ?: return@postDelayed
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // NEW_TASK plus CLEAR_TASK starts the launch activity on a cleared task instead of
                // on top of leftover pages.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // Users above 0 start through startActivityAsUser, while user 0 and -1 use the
                // plain context start.
                if (user > 0) {
                    FrameworkExt.startActivityAsUser(ctx, intent, FrameworkExt.userHandleOf(user))
                    SLog.i("$TAG: 回主界面(分身 u=$user) pkg=$pkg ($reason)")
                } else {
                    ctx.startActivity(intent)
                    SLog.i("$TAG: 回主界面(清栈) pkg=$pkg ($reason)")
                }
            } catch (_: Throwable) {}
        }, 350)
    }

    private fun mainClassOf(pkg: String): String? = try {
        val ctx = Cfg.sysContext() ?: return null
        ctx.packageManager.getLaunchIntentForPackage(pkg)?.component?.className
    } catch (_: Throwable) { null }

    // 布防中且正在 finish 的是布防时的顶部 activity：拦下 finish，切回小窗或主界面，稍后移除该任务
    private fun onFinishCandidate(param: XMP, op: String) {
        val rec = param.thisObject ?: return
        val task = taskOf(rec)
        val taskId = if (task != null) Win.taskId(task) else -1
        val cls = clsOf(rec)
        // Finish events are logged, throttled, even when not armed, so hook activity shows in the
        // log.
        logSeen(op, taskId, cls)
        if (!armed) return
        if (task == null) {
            SLog.i("$TAG: 命中 finish 但取不到 task rec=$cls")
            return
        }
        var pkg = pkgOf(rec)
        // The finish is ignored only when both packages are known and differ. A null package falls
        // through to the class check.
        if (pkg != null && splitPkg != null && pkg != splitPkg) return
        if (splitUser >= 0) {
            val u = Win.taskUid(task) / 100000
            if (u != splitUser) {
                SLog.i("$TAG: 用户不符 rec.u=$u split.u=$splitUser → 忽略")
                return
            }
        }
        // Only the class that was on top when arming is intercepted, so finishing other activities
        // in the task still works.
        if (cls == null || cls != splitClass) return
        SLog.i("$TAG: 命中 finish[$op] task=$taskId(布防$splitTask) rec=$cls → 回主界面")
        // A null result with returnEarly skips the hooked finish method, so the activity is not
        // finished.
        param.result = null
        param.returnEarly = true
        val sp = splitPkg
        if (sp != null) pkg = sp
        // The cached zoom task is preferred, with a live lookup only when the cache is empty.
        var zid = zoomTaskCache
        if (zid <= 0 && pkg != null) zid = zoomTaskId(pkg, splitUser)
        // Disarm comes before the redirect, so a second finish event from the other hook is not
        // handled again.
        disarm("split-handled")
        if (zid > 0) frontTask(zid) else dashToMain("back")
        main.postDelayed({
            SLog.i("$TAG: 移除二级页 task#$taskId")
            // The task id comes from the record being finished, not the armed splitTask, so the
            // removal runs 800 ms after the redirect was started.
            removeTask(taskId)
        }, 800)
    }

    private fun taskOf(rec: Any): Any? {
        // Three ways to reach the task are tried in order: the field "task", then "mTask", then
        // getTask().
        runCatching { Rt.get(rec, "task") }.getOrNull()?.let { return it }
        runCatching { Rt.get(rec, "mTask") }.getOrNull()?.let { return it }
        return runCatching { Rt.callNoArgQ(rec, "getTask") }.getOrNull()
    }

    // 在 ActivityRecord 的 makeFinishingLocked / finishIfPossible 上挂钩，返回已挂钩子数
    @JvmStatic
    fun install(loader: ClassLoader): Int {
        val ar = runCatching { Rt.cls(loader, "com.android.server.wm.ActivityRecord") }.getOrNull()
        if (ar == null) {
            SLog.i("$TAG: 没找到 ActivityRecord（平行小窗的返回兜底不生效）")
            return 0
        }
        // Without makeFinishingLocked, install returns 0 and no finishIfPossible overload is
        // tried.
        val finishing = runCatching { Rt.methodByName(ar, "makeFinishingLocked", 0) }.getOrNull()
        if (finishing == null) {
            SLog.i("$TAG: 没找到 makeFinishingLocked")
            return 0
        }
        try { finishing.isAccessible = true } catch (_: Throwable) {}
        // The hook counts only when hookMethod returns non-null. The callback catches every
        // Throwable, so errors stay out of the finish path.
        var n = if (XBridge.hookMethod(finishing, object : XMH() {
                override fun beforeHookedMethod(xmp: XMP) {
                    try {
                        onFinishCandidate(xmp, "makeFinishingLocked")
                    } catch (_: Throwable) {}
                }
            }) != null) 1 else 0
        SLog.i("$TAG: makeFinishingLocked 钩子已挂 n=$n")
        // Every overload found for arities 5 down to 1 is hooked, so n can exceed two.
        for (argc in intArrayOf(5, 4, 3, 2, 1)) {
            val m = runCatching { Rt.methodByName(ar, "finishIfPossible", argc) }.getOrNull() ?: continue
            try { m.isAccessible = true } catch (_: Throwable) {}
            if (XBridge.hookMethod(m, object : XMH() {
                    override fun beforeHookedMethod(xmp: XMP) {
                        try {
                            onFinishCandidate(xmp, "finishIfPossible/$argc")
                        } catch (_: Throwable) {}
                    }
                }) != null) {
                n++
                SLog.i("$TAG: finishIfPossible/$argc 钩子已挂")
            }
        }
        return n
    }

    @Volatile private var lastDecisionAt = 0L
    @Volatile private var lastSeenAt = 0L

    private fun logSeen(op: String, task: Int, cls: String?) {
        val now = SystemClock.uptimeMillis()
        // Finish events within 800 ms of the last logged one are not logged.
        if (now - lastSeenAt < 800) return
        lastSeenAt = now
        SLog.i("$TAG: finish事件[$op] task=$task cls=$cls armed=$armed split=$splitTask")
    }

    // 指定任务顶部 activity 的类名（须属于该包）
    private fun topClassOf(pkg: String, taskId: Int): String? {
        try {
            val atm = Rt.invoke(Rt.methodByName(Class.forName("android.app.ActivityTaskManager"), "getService", 0),
                null, null) ?: return null
            val tasks = Rt.callLoose(atm, "getTasks", arrayOf<Any?>(30)) as? List<*> ?: return null
            for (t in tasks) {
                if (t == null) continue
                // The first entry with this id decides the result. A top activity from another
                // package gives null.
                if ((Rt.get(t, "taskId") as? Number)?.toInt() != taskId) continue
                val top = Rt.get(t, "topActivity") as? ComponentName ?: return null
                if (top.packageName != pkg) return null
                return top.className
            }
        } catch (_: Throwable) {}
        return null
    }

    // 该包可见且处于小窗状态的任务 id，没有则 -1
    private fun zoomTaskId(pkg: String, user: Int = -1): Int {
        try {
            val atm = Rt.invoke(Rt.methodByName(Class.forName("android.app.ActivityTaskManager"), "getService", 0),
                null, null) ?: return -1
            val tasks = Rt.callLoose(atm, "getTasks", arrayOf<Any?>(30)) as? List<*> ?: return -1
            for (t in tasks) {
                if (t == null) continue
                val visible = Rt.get(t, "isVisible")
                // Only an explicit false skips a task, and a missing field keeps it as a
                // candidate.
                if (visible is Boolean && !visible) continue
                val top = Rt.get(t, "topActivity") as? ComponentName
                if (top == null || top.packageName != pkg) continue
                val id = (Rt.get(t, "taskId") as? Number)?.toInt() ?: continue
                val task = FlyH.taskById(id)
                // The task must resolve by id, match the user when a user is given, and have a
                // nonzero zoom state.
                if (task == null || (user >= 0 && Win.taskUid(task) / 100000 != user) || Win.zoomState(task) == 0) {
                    continue
                }
                return id
            }
        } catch (_: Throwable) {}
        return -1
    }

    /**
     * Set by the 700 ms callback after arming, and reset to 0 by disarm.
     */
    @Volatile private var zoomTaskCache = 0
    @Volatile private var armedAt = 0L
}
