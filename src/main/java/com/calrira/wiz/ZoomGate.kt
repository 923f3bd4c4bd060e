/*
 * Serializes requests to open an app's small window on the main handler and, when single-window
 * mode is on, clears other live windows first. A request passes a duplicate check and an
 * already-shown check, waits in a one-slot pending queue while another open is busy, and tries to
 * restore an existing handle or task. Otherwise execute runs: it closes other windows, polls until
 * they are gone, opens, then checks after 900 ms and retries once. The busy fields, pending slot
 * and last-closed pair are shared across these steps. Remembered good bounds and scale, guarded by
 * the class lock, repair windows later sent back and seed notification launch bounds.
 */
package com.calrira.wiz

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashSet

object ZoomGate {

    /**
     * True from execute until finish; while it is set, a new request that is not a duplicate
     * replaces sPending instead of running.
     */
    @JvmField var sBusy = false
    /**
     * Incremented by each execute; postOpenCheck compares its captured token against it, so only
     * the latest execution's check acts.
     */
    @JvmField var sSeq = 0L
    /**
     * Package, start time (sBusyAt) and user (sBusyUser) of the open in progress; onRequest drops
     * a same-package request within DUP_WINDOW_MS of that start, and a user of -1 on either side
     * matches any user.
     */
    @JvmField var sBusyPkg: String? = null
    @JvmField var sBusyAt = 0L
    @JvmField var sBusyUser = -1
    /**
     * IDLE_WAIT_MS caps pollIdle and EXIT_WAIT_MS caps pollOldClosed; both re-poll every
     * EXIT_POLL_MS.
     */
    const val IDLE_WAIT_MS = 240L
    const val EXIT_POLL_MS = 40L
    const val EXIT_WAIT_MS = 1000L
    const val DUP_WINDOW_MS = 3000L
    /**
     * Single slot: a later busy request overwrites an earlier one, so only the newest parked
     * request runs when finish is reached.
     */
    @JvmField var sPending: Req? = null

    /**
     * Task id and uptime of the last close that went through; close, closeAnimated and closeToBack
     * each return false for the same task within CLOSE_DEDUP_MS.
     */
    @JvmField var lastClosedTid = 0

    @JvmField var lastClosedAt = 0L

    const val CLOSE_DEDUP_MS = 1500L
    /**
     * Bounds last accepted by noteGoodBounds, with the screen size at that moment; read and
     * written under the ZoomGate class lock.
     */
    @JvmField var sGoodBounds: Rect? = null
    @JvmField var sGoodScreenW = -1
    @JvmField var sGoodScreenH = -1
    /**
     * Stays 0 until a scale strictly between 0.05 and 0.99 is seen; resetStaleScale ignores values
     * outside that range.
     */
    @JvmField var sGoodScale = 0f

    /**
     * A null or non-numeric return counts as success; numeric returns succeed only for 0, 2 and 3,
     * so for example 4 or -1 give false.
     */
    @JvmStatic
    fun zoomRetOk(ret: Any?): Boolean {
        val n = ret as? Number ?: return true
        return when (n.toInt()) {

            0, 2, 3 -> true

            1, 4 -> false
            else -> false
        }
    }

    /**
     * With single-window mode off, the opener runs directly: on this thread if it is already the
     * main looper or no handler exists, otherwise posted. In single mode everything goes through
     * onRequest on the main handler, and a throw there clears busy and pending so later requests
     * are not parked forever.
     */
    @JvmStatic
    fun request(pkg: String?, user: Int, opener: Opener, side: Int = 0) {
        if (!Cfg.zoomMaxSingle()) {
            val main = Hooks.main()
            if (main == null || Looper.myLooper() == Looper.getMainLooper()) {
                opener.open()
            } else {
                main.post { opener.open() }
            }
            return
        }
        val main = Hooks.main()
        if (main == null) { opener.open(); return }
        main.post {
            try {
                onRequest(Req(pkg, user, opener, side))
            } catch (t: Throwable) {
                SLog.e("Gate: 请求处理异常 pkg=$pkg", t)
                sBusy = false
                sPending = null
            }
        }
    }

    /**
     * Checks run in a fixed order: a duplicate of the in-flight open is dropped, a matching window
     * in zoom state 1 is focused, a busy gate parks the request, and only an idle gate tries
     * restoring before executing. Because focusLive runs before the busy check, a request for an
     * already shown window is served even while another open is in progress.
     */
    private fun onRequest(req: Req) {
        val now = SystemClock.uptimeMillis()

        // Example: busy opening package A for user 0 since t=1000; a request for A with user -1 at
        // t=3500 is dropped, while one at t=4000 is not, since 3000 is not below DUP_WINDOW_MS.
        if (sBusy && req.pkg != null && req.pkg == sBusyPkg &&
            (req.user < 0 || sBusyUser < 0 || req.user == sBusyUser) &&
            now - sBusyAt < DUP_WINDOW_MS) {
            SLog.i("Gate: 丢弃重复请求(正在开) " + req.pkg)
            return
        }

        if (focusLive(req.pkg, req.user)) return
        if (sBusy) {
            sPending = req
            SLog.i("Gate: 忙，暂存最新请求 " + req.pkg)
            return
        }

        if (restoreExisting(req)) return
        execute(req)
    }

    /**
     * A task enters the live list only with a positive id, not docked zoom, flexible, visible and
     * not seen before; the seen set keeps liveWindows' two sources from adding a task twice.
     */
    private fun addLive(out: ArrayList<Any>, seen: HashSet<Int>, t: Any?) {
        if (t == null) return
        val tid = Win.taskId(t)
        if (tid <= 0) return
        if (Hooks.isDockedZoom(t)) return
        if (!isFlexibleWindow(t)) return
        if (!taskVisible(t)) return
        if (seen.add(tid)) out.add(t)
    }

    /**
     * Busy state is set before any posting so requests arriving meanwhile are parked. With no
     * handler the opener runs inline and finish follows at once; otherwise the token captured here
     * ties the later postOpenCheck to this execution.
     */
    private fun execute(req: Req) {
        sBusy = true
        sBusyPkg = req.pkg
        sBusyUser = req.user
        sBusyAt = SystemClock.uptimeMillis()
        val main = Hooks.main()
        if (main == null) { req.opener.open(); finish(); return }
        val token = ++sSeq
        main.post {
            // finish runs even if the opener throws. If finish starts a parked request, sSeq moves
            // on and this execution's check, posted next, becomes stale.
            val go = Runnable {
                try {
                    req.opener.open()
                } catch (t: Throwable) {
                    SLog.e("Gate: 开窗异常 ${req.pkg}", t)
                }
                finish()
                postOpenCheck(req, token)
            }
            // Other windows are closed first; open only once they are gone.
            if (closeOthersLive(req.pkg, req.user) > 0) {
                // waitOthersGone gives up after about 220 ms, so the open proceeds even if a
                // window lingers.
                waitOthersGone(req.pkg, req.user, go)
            } else go.run()
        }
    }

    /**
     * Finds the transition controller on the given object, else on FlyH.topTask(). Busy means a
     * transition is collecting or the playing or queued collections are non-empty; no controller
     * or any reflection failure reports idle, so callers do not wait on an error.
     */
    @JvmStatic
    fun transitionBusy(c: Any?): Boolean {
        return try {
            val tc = c?.let { Rt.get(it, "mTransitionController") }
                ?: FlyH.topTask()?.let { Rt.get(it, "mTransitionController") }
                ?: return false
            when {
                Rt.get(tc, "mCollectingTransition") != null -> true
                nonEmpty(Rt.get(tc, "mPlayingTransitions")) -> true
                nonEmpty(Rt.get(tc, "mQueuedTransitions")) -> true
                else -> false
            }
        } catch (t: Throwable) { false }
    }

    /**
     * Anything that is not a Collection, including null, counts as empty.
     */
    private fun nonEmpty(v: Any?): Boolean = v is Collection<*> && v.isNotEmpty()

    /**
     * Clears busy state, then immediately executes the parked request, if any, on the same call
     * stack; sBusyAt is left as is but is only read while sBusy is true.
     */
    private fun finish() {
        sBusy = false
        sBusyPkg = null
        sBusyUser = -1
        val p = sPending
        sPending = null
        if (p != null) {
            SLog.i("Gate: 执行排队请求 " + p.pkg)
            execute(p)
        }
    }

    /**
     * After 900 ms, a matching live window has its bounds recorded, side passed on, and trimToMax
     * closes extras while sparing it. Otherwise, unless the package was just closed, the same
     * request goes through onRequest again; req.retried limits this to one retry.
     */
    private fun postOpenCheck(req: Req, token: Long) {
        val main = Hooks.main() ?: return
        main.postDelayed({
            // A newer request has been executed since; this check is stale.
            if (token != sSeq) return@postDelayed
            val live = findLiveTask(req.pkg, req.user)
            if (live != null) {
                noteGoodBounds(live)

                when (req.side) {
                    // Errors from MiniUI are ignored; other side values leave the side untouched.
                    1, 2 -> try {
                        MiniUI.setOpenSide(Win.taskId(live), req.side)
                    } catch (t: Throwable) {}
                }
                trimToMax(Win.taskId(live))
                return@postDelayed
            }

            if (Hooks.closeCoolingPkg(req.pkg)) {
                SLog.i("Gate: 900ms 未见小窗，但刚被关闭 → 不重试 " + req.pkg)
                return@postDelayed
            }
            if (!req.retried) {
                req.retried = true
                SLog.i("Gate: 900ms 未见小窗 → 重试 " + req.pkg)
                onRequest(req)
            } else {
                SLog.i("Gate: 重试后仍未见小窗 " + req.pkg)
            }
        }, 900L)
    }

    /**
     * Sends each live window not matching the kept package and user to the back and counts only
     * successful closeToBack calls; execute waits only on a positive count, and any failure yields
     * 0 so the open proceeds at once.
     */
    private fun closeOthersLive(keepPkg: String?, keepUser: Int): Int {
        return try {
            val live = liveWindows()
            SLog.r(
                "Gate",
                "closeOthersLive live=${live.size} pkg=$keepPkg before=${sBusy}",
                800L
            )
            var closed = 0
            for (t in live) {
                if (matches(t, keepPkg, keepUser)) continue
                if (Win.taskId(t) > 0 && closeToBack(t)) closed++
            }
            closed
        } catch (t: Throwable) { 0 }
    }

    private fun containsId(ids: IntArray, id: Int): Boolean {
        for (x in ids) if (x == id) return true
        return false
    }

    /**
     * Collects live windows from two sources: root tasks from Hooks first, then tasks from
     * ActivityTaskManager.getTasks with 30 as its argument, resolved by id. Each source fails
     * independently, so one failing still returns the other's results; order is insertion order,
     * not age.
     */
    @JvmStatic
    fun liveWindows(): ArrayList<Any> {
        val out = ArrayList<Any>()
        val seen = HashSet<Int>()
        try {
            Hooks.allRootTasks()?.forEach { addLive(out, seen, it) }
        } catch (t: Throwable) {}

        try {
            val am = Rt.invoke(
                Rt.methodByName(Class.forName("android.app.ActivityTaskManager"), "getService", 0),
                null, null
            )
            val infos = Rt.callLoose(am, "getTasks", 30)
            if (infos is List<*>) {
                for (ti in infos) {
                    val tid = Rt.get(ti, "taskId") as? Number ?: continue
                    // Ids already taken from root tasks are skipped before the lookup; addLive
                    // would reject them anyway.
                    if (seen.contains(tid.toInt())) continue

                    addLive(out, seen, FlyH.taskById(tid.toInt()))
                }
            }
        } catch (t: Throwable) {}
        return out
    }

    /**
     * A null task or package never matches. A non-negative user must equal the task's user, while
     * a negative user matches only user 0, not any user.
     */
    private fun matches(t: Any?, pkg: String?, user: Int): Boolean {
        if (t == null || pkg == null) return false
        if (pkg != Win.taskPkg(t)) return false
        // Android user id derived from the uid.
        val u = Win.taskUid(t) / 100000
        // Example: uid 1010123 gives user 10, so it matches user 10 but not a negative user, which
        // needs a uid below 100000.
        return if (user >= 0) u == user else u == 0
    }

    /**
     * First live window matching package and user in liveWindows order, or null for a null package
     * or any failure.
     */
    private fun findLiveTask(pkg: String?, user: Int): Any? {
        if (pkg == null) return null
        return try {
            liveWindows().firstOrNull { matches(it, pkg, user) }
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Only a matching live window in zoom state 1 is moved to front; matching windows in other
     * states fall through so onRequest can restore or reopen them. A reflection error is logged
     * and treated as nothing to focus.
     */
    private fun focusLive(pkg: String?, user: Int): Boolean {
        if (pkg == null) return false
        return try {
            for (t in liveWindows()) {
                if (!matches(t, pkg, user)) continue

                if (Win.zoomState(t) != 1) continue
                val tid = Win.taskId(t)
                val am = Rt.invoke(
                    Rt.methodByName(Class.forName("android.app.ActivityTaskManager"), "getService", 0),
                    null, null
                )
                Rt.callLoose(am, "moveTaskToFront", tid, 0, null)
                SLog.i("Gate: 已有小窗 → 聚焦 tid=$tid pkg=$pkg")
                return true
            }
            false
        } catch (t: Throwable) {
            SLog.e("Gate: 聚焦失败 pkg=$pkg", t); false
        }
    }

    /**
     * Task id of the focused root task, or -1 when the call fails or the field is not a number;
     * callers treat any value of 0 or below as no focus.
     */
    private fun focusedTaskId(): Int {
        try {
            val am = Rt.invoke(
                Rt.methodByName(Class.forName("android.app.ActivityTaskManager"), "getService", 0),
                null, null
            )
            val id = Rt.get(Rt.callLoose(am, "getFocusedRootTaskInfo"), "taskId")
            if (id is Number) return id.toInt()
        } catch (t: Throwable) {}
        return -1
    }

    /**
     * True while any live window outside the given package and user has a zoom state other than 0
     * or 4; an error reads as none left, which ends the wait in waitOthersGone.
     */
    private fun hasOtherLive(pkg: String?, user: Int): Boolean {
        try {
            for (t in liveWindows()) {
                if (matches(t, pkg, user)) continue
                val zs = Win.zoomState(t)
                if (zs != 0 && zs != 4) return true
            }
        } catch (t: Throwable) {}
        return false
    }

    /**
     * Prefers membership in the controller's mFlexibleTasks list, then its
     * isFlexibleTaskAndHasCaption answer; when neither is available, a non-zero zoom state is
     * taken as flexible.
     */
    private fun isFlexibleWindow(task: Any): Boolean {
        try {
            val fc = flexibleController()
            if (fc != null) {
                val flex = Rt.get(fc, "mFlexibleTasks")
                if (flex is List<*>) return flex.contains(task)
                val hasCaption = Rt.callLoose(fc, "isFlexibleTaskAndHasCaption", task)
                if (hasCaption is Boolean) return hasCaption
            }
        } catch (t: Throwable) {}
        return Win.zoomState(task) != 0
    }

    /**
     * Two restore paths are tried in order: a float handle entry for the package and user, then a
     * matching task whose zoom state is not 0, 1 or 9, which is switched to state 1 and moved to
     * front. Each schedules a recheck that, if the restore did not take, executes the request or
     * parks it when busy. False on nothing to restore or on error lets onRequest execute.
     */
    private fun restoreExisting(req: Req): Boolean {
        val pkg = req.pkg ?: return false
        return try {
            val fh = floatHandleController()
            val info = floatInfoFor(fh, pkg, req.user)
            if (info != null) {
                // The app sits as an edge float handle: restore it through the handle view.
                var started = false
                // The handle view's own method is tried first through reflection; if it cannot be
                // found or throws, startActivityByFloatInfo on the controller is used instead.
                runCatching {
                    val manager = Rt.callNoArg(fh, "getFloatManager")
                    val view = manager?.let { Rt.callNoArg(it, "getView") }
                    if (view != null) {
                        val m = view.javaClass.getDeclaredMethod(
                            "startFlexibleFreeformFromHandleView",
                            info.javaClass, String::class.java
                        )
                        m.isAccessible = true
                        m.invoke(view, info, "onSingleTapUp")
                        started = true
                    }
                }.exceptionOrNull()?.let { SLog.e("Gate: 浮标恢复入口失败", it) }
                if (!started) Rt.callLoose(fh, "startActivityByFloatInfo", info, "onSingleTapUp")
                SLog.i("Gate: 贴边浮标 → 恢复小窗 pkg=$pkg")
                Hooks.main()?.postDelayed({
                    // A handle entry still listed after 600 ms means the restore did not happen.
                    if (floatInfoFor(fh, pkg, req.user) != null) {
                        SLog.i("Gate: 贴边恢复未生效 → 重开 pkg=$pkg")
                        if (sBusy) sPending = req else execute(req)
                    }
                }, 600L)
                return true
            }

            // The LinkedHashSet merges live windows and root tasks without duplicates, keeping
            // live windows first.
            val candidates = LinkedHashSet<Any>()
            for (x in liveWindows()) {
                if (matches(x, pkg, req.user)) candidates.add(x)
            }
            Hooks.allRootTasks()?.forEach { if (it != null && matches(it, pkg, req.user)) candidates.add(it) }
            for (t in candidates) {
                val zs = Win.zoomState(t)
                if (zs == 0 || zs == 1 || zs == 9) continue
                // A missing controller skips this candidate instead of aborting; only the first
                // candidate that reaches switchState is handled.
                val fc = flexibleController() ?: continue
                val tid = Win.taskId(t)
                Rt.callLoose(fc, "switchState", t, 1, "zoomgate")
                val am = Rt.invoke(
                    Rt.methodByName(Class.forName("android.app.ActivityTaskManager"), "getService", 0),
                    null, null
                )
                Rt.callLoose(am, "moveTaskToFront", tid, 0, null)
                SLog.i("Gate: 已有迷你窗 → 切回小窗 tid=$tid zs=$zs")
                Hooks.main()?.postDelayed({
                    // The recheck reads the same captured task's state after 450 ms.
                    if (Win.zoomState(t) != 1) {
                        SLog.i("Gate: 切回小窗未生效 → 重开 tid=$tid")
                        if (sBusy) sPending = req else execute(req)
                    }
                }, 450L)
                return true
            }
            false
        } catch (t: Throwable) {
            SLog.e("Gate: 切回小窗失败 pkg=$pkg", t)
            false
        }
    }

    /**
     * Resolves the controller through the service's one-argument getInstance, called with null;
     * null when the class is missing or a call throws.
     */
    @JvmStatic
    fun flexibleController(): Any? {
        return try {
            val cls = Rt.cls(Hooks.CL, "com.android.server.wm.FlexibleWindowManagerService") ?: return null
            val m = Rt.methodByName(cls, "getInstance", 1)
            Rt.callNoArg(if (m == null) null else Rt.invoke(m, null, arrayOf<Any?>(null)), "getFlexibleTaskController")
        } catch (t: Throwable) { null }
    }

    /**
     * The inner return null exits the whole function; other failures become null through
     * runCatching.
     */
    private fun floatHandleController(): Any? {
        return runCatching {
            val cls = Rt.cls(Hooks.CL, "com.android.server.wm.FloatHandleController") ?: return null
            Rt.invoke(Rt.methodByName(cls, "getInstance", 0), null, null)
        }.getOrNull()
    }

    /**
     * First handle entry with the same package; a missing userId counts as 0, and a negative user
     * accepts any userId, unlike matches.
     */
    private fun floatInfoFor(fh: Any?, pkg: String?, user: Int): Any? {
        if (fh == null || pkg == null) return null
        val list = fh.let { Rt.callNoArg(it, "getFloatHandleInfoList") }
        val it = (list as? List<*>)?.iterator() ?: return null
        while (it.hasNext()) {
            val info = it.next() ?: continue
            val p = Rt.get(info, "packageName") as? String
            val u = (Rt.get(info, "userId") as? Number)?.toInt() ?: 0
            if (p != pkg) continue
            if (user >= 0 && u != user) continue
            return info
        }
        return null
    }

    /**
     * Reads the task manager service from the window manager service under either field name; null
     * on failure.
     */
    private fun atms(): Any? {
        return try {
            val wms = Hooks.wms()
            Rt.get(wms, "mAtms") ?: Rt.get(wms, "mAtmService")
        } catch (t: Throwable) { null }
    }

    /**
     * Removes the task with removeTask, counting only a Boolean true return; otherwise it falls
     * back to closeViaStrategy. Since closeToBack falls back to close, a failing strategy may be
     * tried twice, but the chain ends there.
     */
    @JvmStatic
    fun close(task: Any?): Boolean {
        if (task == null) return false
        return try {
            val tid = Win.taskId(task); if (tid <= 0) return false

            val now = SystemClock.uptimeMillis()
            // Example: a second close of the same task 1000 ms after the first returns false
            // without any call.
            if (tid == lastClosedTid && now - lastClosedAt < CLOSE_DEDUP_MS) return false

            val atms = atms()
            val removed = if (atms != null) {
                val m = Rt.method(atms.javaClass, "removeTask", Int::class.java)
                m?.let { Rt.invoke(it, atms, arrayOf<Any?>(tid)) }
            } else null

            // On success HandBar and ContactBar are notified, ignoring their failures.
            if (removed == true) {
                lastClosedTid = tid; lastClosedAt = now
                try { HandBar.onZoomClosed(tid) } catch (t: Throwable) {}
                try { ContactBar.onZoomClosed(tid) } catch (t: Throwable) {}
                SLog.i("Gate: 已移除旧窗 tid=$tid pkg=" + Win.taskPkg(task))
                true
            } else {

                SLog.i("Gate: removeTask 未生效 tid=$tid ret=$removed → 退回柔性退场")
                closeViaStrategy(task, tid, now)
            }
        } catch (t: Throwable) { SLog.e("Gate: 移除旧窗失败", t); false }
    }

    /**
     * Exits the task through the exit strategy only, without the removeTask fallback or the bounds
     * and scale repair of closeViaStrategy, and notifies only ContactBar; false if the controller,
     * class or a constructor is missing.
     */
    private fun closeAnimated(task: Any?): Boolean {
        if (task == null) return false
        return try {
            val tid = Win.taskId(task); if (tid <= 0) return false
            val now = SystemClock.uptimeMillis()
            if (tid == lastClosedTid && now - lastClosedAt < CLOSE_DEDUP_MS) return false
            val fc = flexibleController() ?: return false
            val strategyCls = Rt.cls(Hooks.CL, "com.android.server.wm.ExitFlexibleTaskToBackStrategy") ?: return false
            // Two-argument constructor first, then the four-argument one.
            var strategy = Rt.newInstance(strategyCls, task, true)
            if (strategy == null) strategy = Rt.newInstance(strategyCls, task, true, false, false)
            if (strategy == null) return false
            Rt.callLoose(strategy, "setSourceFrom", 512)
            Rt.callLoose(fc, "exitFlexibleTaskWindowInnerLocked", strategy)
            lastClosedTid = tid; lastClosedAt = now
            try { ContactBar.onZoomClosed(tid) } catch (t: Throwable) {}
            SLog.i("Gate: 已先关旧窗 tid=$tid")
            true
        } catch (t: Throwable) { false }
    }

    /**
     * Prefers leaving the task alive through the exit strategy; only if that fails is the task
     * removed through close.
     */
    private fun closeToBack(task: Any?): Boolean {
        if (task == null) return false
        return try {
            val tid = Win.taskId(task); if (tid <= 0) return false

            val now = SystemClock.uptimeMillis()
            if (tid == lastClosedTid && now - lastClosedAt < CLOSE_DEDUP_MS) return false
            if (closeViaStrategy(task, tid, now)) {
                SLog.i("Gate: 退后台(保留 task) tid=$tid pkg=" + Win.taskPkg(task))
                true
            } else {
                SLog.i("Gate: 柔性退场不可用 → removeTask tid=$tid")
                close(task)
            }
        } catch (t: Throwable) { SLog.e("Gate: 退后台失败", t); false }
    }

    /**
     * Bar listeners are notified before the exit call; afterwards a task that left the flexible
     * list gets its zoom state cleared, then bounds and scale are reset to the remembered values.
     * It records the dedup pair but does not check it, leaving that to callers.
     */
    private fun closeViaStrategy(task: Any?, tid: Int, now: Long): Boolean {
        return try {
            val fc = flexibleController() ?: return false
            val strategyCls = Rt.cls(Hooks.CL, "com.android.server.wm.ExitFlexibleTaskToBackStrategy") ?: return false

            // Four-argument constructor first, then the two-argument one.
            var strategy = Rt.newInstance(strategyCls, task, true, false, false)
            if (strategy == null) strategy = Rt.newInstance(strategyCls, task, true)
            if (strategy == null) return false
            Rt.callLoose(strategy, "setSourceFrom", 512)
            try { HandBar.onZoomClosed(tid) } catch (t: Throwable) {}
            try { ContactBar.onZoomClosed(tid) } catch (t: Throwable) {}
            Rt.callLoose(fc, "exitFlexibleTaskWindowInnerLocked", strategy)

            clearZoomStateIfExited(task, tid)
            resetStaleScale(task, tid)
            lastClosedTid = tid; lastClosedAt = now
            SLog.i("Gate: 已柔性退场 tid=$tid")
            true
        } catch (t: Throwable) { false }
    }

    /**
     * Acts only when mFlexibleTasks is a list that no longer holds the task; a zoom state that is
     * already 0 or cannot be read is left alone.
     */
    private fun clearZoomStateIfExited(task: Any?, tid: Int) {
        if (task == null) return
        try {
            val fc = flexibleController() ?: return
            val flex = Rt.get(fc, "mFlexibleTasks")
            val exited = (flex is List<*>) && !flex.contains(task)
            if (!exited) return

            val ext = Rt.callNoArg(Rt.callNoArg(task, "getWrapper"), "getExtImpl") ?: return
            val zs = (Rt.callNoArg(ext, "getFlexibleZoomState") as? Number)?.toInt() ?: 0
            if (zs != 0) {
                Rt.callLoose(ext, "setFlexibleZoomState", 0)
                SLog.i("Gate: 已清残留小窗状态 tid=$tid was=$zs")
            }
        } catch (t: Throwable) {}
    }

    /**
     * Bounds: a remembered rect with positive width that differs from the task's is applied by
     * resize. Scale: reset only when the remembered value lies strictly between 0.05 and 0.99 and
     * the current one is below 95% of it, e.g. good 0.6 resets 0.5 (below 0.57) but keeps 0.58;
     * the negated comparison also resets NaN.
     */
    private fun resetStaleScale(task: Any?, tid: Int) {
        if (task == null) return
        try {
            // Copies are taken under the lock so the task calls below run without holding it.
            val goodRect = synchronized(ZoomGate::class.java) { sGoodBounds?.let { Rect(it) } }
            val goodScale = synchronized(ZoomGate::class.java) { sGoodScale }
            if (goodRect != null && goodRect.width() > 0) {
                val cur = taskBounds(task)
                if (cur != null && cur != goodRect) {
                    Rt.callLoose(task, "resize", Rect(goodRect), 2, false)
                    SLog.i("Gate: 复位残留位置 tid=$tid $cur -> $goodRect")
                }
            }

            if (goodScale <= 0.05f || goodScale >= 0.99f) return
            val wrapper = Rt.callNoArg(task, "getWrapper") ?: return
            val ext = Rt.callNoArg(wrapper, "getExtImpl") ?: return
            val cur = (Rt.callNoArgQ(ext, "getScale") as? Number)?.toFloat() ?: return
            if (!(cur >= goodScale * 0.95f)) {
                Rt.callLoose(ext, "setScale", goodScale)
                Rt.callLoose(ext, "setCurrentScale", goodScale)
                SLog.i("Gate: 复位残留缩放 tid=$tid $cur -> $goodScale")
            }
        } catch (t: Throwable) {}
    }

    /**
     * Remembers bounds only when at least 75% of screen width and 45% of height, e.g. on 1080×2400
     * at least 810 wide and 1080 tall; the scale is replaced only when strictly between 0.05 and
     * 0.99, otherwise the previous one stays.
     */
    @JvmStatic
    fun noteGoodBounds(task: Any?) {
        try {
            val b = taskBounds(task) ?: return
            val dm = Cfg.sysContext()!!.resources.displayMetrics
            val sw = dm.widthPixels; val sh = dm.heightPixels
            if (sw <= 0 || sh <= 0) return
            // Only remember windows that are large enough to be a normal small window.
            if (b.width() < sw * 0.75f || b.height() < sh * 0.45f) return
            synchronized(ZoomGate::class.java) {
                sGoodBounds = Rect(b)
                sGoodScreenW = sw; sGoodScreenH = sh

                val sv = try { Hooks.scaleOf(task).toFloat() } catch (t: Throwable) { 0f }
                if (sv > 0.05f && sv < 0.99f) sGoodScale = sv
            }
        } catch (t: Throwable) {}
    }

    /**
     * Null unless Cfg.isC17(). Remembered bounds are returned only if recorded at the current
     * screen size; otherwise width at least height gives null, and portrait gets fixed fractions,
     * e.g. 1080×2400 gives left 109, top 276, right 1189, bottom 2242.
     */
    @JvmStatic
    fun notificationLaunchBounds(): Rect? {
        return try {
            if (!Cfg.isC17()) return null
            val dm = Cfg.sysContext()!!.resources.displayMetrics
            val sw = dm.widthPixels; val sh = dm.heightPixels
            if (sw <= 0 || sh <= 0) return null
            synchronized(ZoomGate::class.java) {
                val good = sGoodBounds
                if (good != null && sGoodScreenW == sw && sGoodScreenH == sh) return Rect(good)
            }
            if (sw >= sh) return null
            val left = Math.round(sw * 0.101f)
            val top  = Math.round(sh * 0.115f)
            val right  = left + sw
            val bottom = top  + Math.round(sh * 0.819f)
            Rect(left, top, right, bottom)
        } catch (t: Throwable) { null }
    }

    /**
     * In single-window mode, closes the oldest live window other than keepTid with closeAnimated
     * and returns its id; at most one window is closed per call, and 0 means none was.
     */
    @JvmStatic
    fun preCloseForFullscreenToZoom(keepTid: Int): Int {
        try {
            if (!Cfg.zoomMaxSingle()) return 0
            val live = liveWindows()
            if (live.isEmpty()) return 0
            sortOldestFirst(live)
            for (t in live) {
                val tid = Win.taskId(t)
                if (tid > 0 && tid != keepTid && closeAnimated(t)) {
                    SLog.i("Gate: 全屏→小窗 先关旧窗 tid=$tid（等退场结束再转）")
                    return tid
                }
            }
        } catch (t: Throwable) {}
        return 0
    }

    /**
     * Ascending task id, taking lower ids as older.
     */
    private fun sortOldestFirst(list: ArrayList<Any>) {
        Collections.sort(list) { a, b -> Integer.compare(Win.taskId(a), Win.taskId(b)) }
    }

    /**
     * In single-window mode, reduces live windows to one, keeping the focused task or, without
     * focus, the highest id; only successful closeToBack calls count. Example: ids 5, 8, 12 with
     * nothing focused keeps 12 and closes 5 then 8.
     */
    @JvmStatic
    fun trimExternal() {
        try {
            if (Cfg.zoomMaxSingle()) {
                val live = liveWindows()
                if (live.size > 1) {
                    var keep = focusedTaskId()
                    if (keep <= 0) {
                        // No focused task: keep the newest window.
                        for (t in live) {
                            val tid = Win.taskId(t)
                            if (tid > keep) keep = tid
                        }
                    }
                    sortOldestFirst(live)
                    var closed = 0
                    for (t in live) {
                        if (live.size - closed <= 1) break
                        val tid = Win.taskId(t)
                        if (tid > 0 && tid != keep && closeToBack(t)) closed++
                    }
                    if (closed > 0) {
                        SLog.i("Gate: 系统窗收敛 closed=$closed keep=$keep")
                    }
                }
            }
        } catch (t: Throwable) {}
    }

    /**
     * When the limit setting is on and positive, closes oldest-first until live count minus
     * successful closes is within it, sparing exceptTid or, when that is 0 or below, the focused
     * task. Example: limit 2, ids 3, 7, 9, keep 9: closes 3, then stops since 3 minus 1 is 2.
     */
    private fun trimToMax(exceptTid: Int): Int {
        return try {
            if (!Cfg.zoomMaxOn()) return 0
            val want = Cfg.zoomMax()
            if (want <= 0) return 0
            val live = liveWindows()
            if (live.size <= want) {
                if (SLog.dbgOn()) {
                    SLog.v("Gate: 收敛检查 live=${live.size} want=$want → 正常")
                }
                return 0
            }
            var keep = exceptTid
            if (keep <= 0) keep = focusedTaskId()
            sortOldestFirst(live)
            var closed = 0
            for (t in live) {
                if (live.size - closed <= want) break
                val tid = Win.taskId(t)
                // && binds tighter than ||, so the kept task is skipped, and a failed close is
                // also skipped without counting.
                if (keep > 0 && tid == keep || !closeToBack(t)) continue
                closed++
            }
            SLog.i("Gate: 收敛 closed=$closed live=${live.size} want=$want keep=$keep")
            closed
        } catch (t: Throwable) { 0 }
    }

    /**
     * Unknown visibility, from a non-Boolean return or an error, counts as visible.
     */
    private fun taskVisible(task: Any?): Boolean {
        return try { Rt.callNoArg(task, "isVisible") as? Boolean ?: true }
        catch (t: Throwable) { true }
    }

    /**
     * Returns a copy so callers may keep or compare it; null on any failure.
     */
    private fun taskBounds(task: Any?): Rect? =
        try {
            (Rt.callNoArg(task, "getBounds") as? Rect)?.let { Rect(it) }
        } catch (t: Throwable) { null }

    /**
     * Re-posts itself every 16 ms while other windows remain and less than 220 ms have passed,
     * then runs onGone either way. The one-element array lets the Runnable post itself.
     */
    private fun waitOthersGone(pkg: String?, user: Int, onGone: Runnable) {
        val main = Hooks.main()
        if (main == null) { onGone.run(); return }
        val start = SystemClock.uptimeMillis()
        val self = arrayOfNulls<Runnable>(1)
        self[0] = Runnable {
            val elapsed = SystemClock.uptimeMillis() - start
            if (hasOtherLive(pkg, user) && elapsed < 220L) {
                main.postDelayed(self[0]!!, 16L)
                return@Runnable
            }
            SLog.i("Gate: 旧窗已清(${elapsed}ms) → 再开新窗 $pkg")
            onGone.run()
        }
        main.post(self[0]!!)
    }

    /**
     * Runs r at once when no transition is busy or no handler exists; otherwise pollIdle waits up
     * to IDLE_WAIT_MS, dropping r if FlyH.zoomGen stops equalling myZoomGen.
     */
    @JvmStatic
    fun whenTransitionsIdle(myZoomGen: Int, r: Runnable) {
        if (!transitionBusy(null)) { r.run(); return }
        val main = Hooks.main() ?: run { r.run(); return }
        val start = SystemClock.uptimeMillis()
        main.post { pollIdle(myZoomGen, r, start) }
    }

    /**
     * Polling starts from a posted call even if the old task is already gone, so r runs on the
     * next handler turn at the earliest.
     */
    @JvmStatic
    fun whenOldClosed(oldTid: Int, myZoomGen: Int, r: Runnable) {
        val main = Hooks.main() ?: run { r.run(); return }
        val start = SystemClock.uptimeMillis()
        main.post { pollOldClosed(oldTid, myZoomGen, r, start) }
    }

    /**
     * Example: while busy, polls fall at about 0, 40, 80 ms and so on; from 240 ms the wait ends
     * and r runs whether or not transitions settled. The log fires only past 40 ms.
     */
    private fun pollIdle(myZoomGen: Int, r: Runnable, start: Long) {

        if (myZoomGen != FlyH.zoomGen) {
            SLog.i("Gate: 等过渡空闲时已被后一次呼出取代")
            return
        }
        val elapsed = SystemClock.uptimeMillis() - start
        if (transitionBusy(null) && elapsed < IDLE_WAIT_MS) {
            val main = Hooks.main() ?: run { r.run(); return }
            main.postDelayed({ pollIdle(myZoomGen, r, start) }, EXIT_POLL_MS)
            return
        }
        if (elapsed > EXIT_POLL_MS)
            SLog.i("Gate: 过渡空闲 等了 ${elapsed}ms")
        r.run()
    }

    /**
     * The old task counts as exited when missing, invisible or in zoom state 0; r runs once that
     * holds and its transitions are idle, or after EXIT_WAIT_MS regardless. A generation change
     * drops r without running it.
     */
    private fun pollOldClosed(oldTid: Int, myZoomGen: Int, r: Runnable, start: Long) {

        if (myZoomGen != FlyH.zoomGen) {
            SLog.i("Gate: 等旧窗退场时已被后一次呼出取代 tid=$oldTid")
            return
        }
        val elapsed = SystemClock.uptimeMillis() - start
        val old = FlyH.taskById(oldTid)
        val oldExited = old == null || !taskVisible(old) || Win.zoomState(old) == 0
        val idle = !transitionBusy(old)
        if ((oldExited && idle) || elapsed >= EXIT_WAIT_MS) {
            SLog.i("Gate: 旧窗退场${if (oldExited && idle) "结束" else "等超时"} ${elapsed}ms tid=$oldTid exited=$oldExited idle=$idle")
            r.run()
            return
        }
        val main = Hooks.main() ?: run { r.run(); return }
        main.postDelayed({ pollOldClosed(oldTid, myZoomGen, r, start) }, EXIT_POLL_MS)
    }

    /**
     * execute logs an open that throws and still calls finish.
     */
    interface Opener { fun open() }

    /**
     * The same object goes through onRequest again on retry, so retried set by postOpenCheck stops
     * a second retry.
     */
    class Req(
        @JvmField val pkg: String?,
        @JvmField val user: Int,
        @JvmField val opener: Opener,
        @JvmField val side: Int = 0,
    ) {
        @JvmField var retried = false
    }

}
