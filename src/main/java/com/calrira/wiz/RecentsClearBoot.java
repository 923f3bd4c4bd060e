/*
 * Runs where com.android.server.wm.ActivityTaskManagerService is loadable and extends recents
 * clearing to users other than 0. schedule starts one daemon thread that deletes an older marker
 * file, waits for boot completion and user 0 unlock, and checks the setting. That thread then
 * writes an elapsedRealtime stamp to the property RecentsBootClearLauncher polls, and 6 s later
 * removes other users' tasks with retries. install separately hooks
 * ATMS#removeAllVisibleRecentTasks so each completed call also triggers that removal. Both paths
 * end in clearCloneTasks.
 */
package com.calrira.wiz;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public final class RecentsClearBoot {

    public static final RecentsClearBoot INSTANCE = new RecentsClearBoot();

    private RecentsClearBoot() {}

    private static final String TAG = "RecentsClearBoot";
    private static final String OLD_MARKER = "/data/system/acme_cfg/acme_recents_clear_boot_id";
    private static final String P_CLEAR_AT = "sys.acme.recents.clear_at";
    /**
     * scheduled lets schedule start its thread at most once; pending allows one clone-clearing
     * thread from the hook at a time and is reset when that thread ends.
     */
    private static final AtomicBoolean scheduled = new AtomicBoolean(false);
    private static final AtomicBoolean pending = new AtomicBoolean(false);

    public static void install(ClassLoader cl) {
        try {
            Class<?> cls = Rt.cls(cl, "com.android.server.wm.ActivityTaskManagerService");
            if (cls == null) return;
            Method m = Rt.methodByName(cls, "removeAllVisibleRecentTasks", 0);
            if (m == null) return;
            try { m.setAccessible(true); } catch (Throwable ignored) {}
            // ATMS 清完最近任务后，另起线程把分身用户的任务也清掉
            XBridge.hookMethod(m, XMH.Companion.after(param -> {
                Object atms = param.thisObject;
                if (atms == null) return Unit.INSTANCE;
                // A call arriving while a clone thread is still sleeping or clearing is dropped
                // rather than queued.
                if (pending.compareAndSet(false, true)) {
                    Thread t = new Thread(() -> {
                        try {
                            try {
                                // The 1.5 s delay runs after the original method has returned; if
                                // the sleep is interrupted, clearing is skipped and the finally
                                // still clears pending.
                                Thread.sleep(1500);
                            } catch (Throwable e) {
                                SLog.i(TAG + ": 分身清理线程异常 " + e.getClass().getSimpleName());
                                return;
                            }
                            try {
                                clearOtherUsers(atms);
                            } catch (Throwable e) {
                                SLog.e(TAG + ": 分身清理失败", e);
                            }
                        } finally {
                            pending.set(false);
                        }
                    }, "Acme-RecentsClone");
                    t.setDaemon(true);
                    t.start();
                }
                return Unit.INSTANCE;
            }));
            SLog.i(TAG + ": 已挂钩 ATMS#removeAllVisibleRecentTasks（同时清分身用户）");
        } catch (Throwable ignored) {}
    }

    public static void schedule() {
        if (!scheduled.compareAndSet(false, true)) return;
        Thread t = new Thread(RecentsClearBoot::run, "Acme-RecentsClearBoot");
        t.setDaemon(true);
        t.start();
    }

    private static void run() {
        // Runs on every schedule before any waiting; deleting an absent file just returns false.
        try { new File(OLD_MARKER).delete(); } catch (Throwable ignored) {}
        try {
            if (!waitBootCompleted()) {
                SLog.i(TAG + ": 未等到 boot_completed，本次不清理");
                return;
            }
            if (!waitUserUnlocked()) {
                SLog.i(TAG + ": user 0 未解锁，本次不清理");
                return;
            }
            // The setting is read only after boot and unlock; if any step fails, no stamp is
            // written and the launcher side eventually stops polling.
            if (!switchOnWithRetry()) {
                SLog.i(TAG + ": 开关关，跳过");
                return;
            }

            // 写时间戳，供桌面侧判断是否在清理窗口内
            long clearAt = SystemClock.elapsedRealtime();
            boolean wrote = FlyState.put(P_CLEAR_AT, String.valueOf(clearAt));
            SLog.i(TAG + ": 已写时间戳 at=" + clearAt + " ok=" + wrote);

            Thread.sleep(6000L);
            // Clone clearing begins 6 s after the stamp, whether or not the launcher side has
            // cleared its recents yet.
            clearClonesWithRetry();
        } catch (Throwable t) {
            SLog.e(TAG + ": 异常", t);
        }
    }

    private static boolean switchOnWithRetry() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            if (Cfg.recentsClearBoot()) return true;
            // Sleeps only between reads, so three failed reads take about 2 s.
            if (i < 2) Thread.sleep(1000L);
        }
        return false;
    }

    private static boolean waitBootCompleted() throws InterruptedException {
        // 3 × 60 × 1000 = 180000 ms of polling every 500 ms, roughly 360 reads; a failed read
        // counts as not completed.
        long deadline = SystemClock.elapsedRealtime() + 3L * 60L * 1000L;
        while (SystemClock.elapsedRealtime() < deadline) {
            String v;
            try { v = Cfg.getProp("sys.boot_completed", ""); } catch (Throwable t) { v = ""; }
            if ("1".equals(v)) return true;
            Thread.sleep(500L);
        }
        SLog.i(TAG + ": 等 sys.boot_completed 超时");
        return false;
    }

    private static boolean waitUserUnlocked() throws InterruptedException {
        long deadline = SystemClock.elapsedRealtime() + 2L * 60L * 1000L;
        while (SystemClock.elapsedRealtime() < deadline) {
            String v0;
            try { v0 = Cfg.getProp("sys.user.0.ce_available", ""); } catch (Throwable t) { v0 = ""; }
            // Both "true" and "1" count as unlocked; the deadline is 120000 ms.
            if ("true".equals(v0) || "1".equals(v0)) return true;
            Thread.sleep(500L);
        }
        SLog.i(TAG + ": 等 user 0 解锁超时");
        return false;
    }

    private static void clearClonesWithRetry() throws InterruptedException {
        // Up to 15 attempts 2 s apart, about 30 s; any n of 0 or more stops the loop, including 0
        // when other users exist but own no recent tasks.
        for (int i = 0; i < 15; i++) {
            Object atms = systemAtms();
            int n = clearCloneTasks(atms);
            if (n >= 0) {
                log("开机清分身完成 n=" + n);
                return;
            }
            if (i == 0) log("分身清理首次未成功（会重试）");
            Thread.sleep(2000L);
        }
        log("分身清理 15 次都没成功");
    }

    /** 移除非 user 0 用户的最近任务；前置条件不满足时返回 -1。 */
    private static int clearCloneTasks(Object atms) {
        // Each framework object is read by field name, and any missing one yields -1 before the
        // lock is taken; having no non-zero user also yields -1, so the retry loop keeps trying
        // then.
        if (atms == null) return -1;
        Object recentTasks = FrameworkExt.field(atms, "mRecentTasks");
        if (recentTasks == null) { log("mRecentTasks 取不到"); return -1; }
        Object tasksObj = FrameworkExt.field(recentTasks, "mTasks");
        List<?> tasks = (tasksObj instanceof List<?>) ? (List<?>) tasksObj : null;
        if (tasks == null) { log("mTasks 取不到"); return -1; }
        Object supervisor = FrameworkExt.field(recentTasks, "mSupervisor");
        if (supervisor == null) { log("mSupervisor 取不到"); return -1; }
        Object lock = FrameworkExt.field(atms, "mGlobalLock");
        if (lock == null) { log("mGlobalLock 取不到"); return -1; }

        Class<?> taskCls;
        try {
            taskCls = Class.forName("com.android.server.wm.Task", false, atms.getClass().getClassLoader());
        } catch (Throwable t) { log("Task 类取不到"); return -1; }

        Method removeTask = Rt.method(supervisor.getClass(), "removeTask",
                taskCls, boolean.class, boolean.class, String.class);
        if (removeTask == null) { log("removeTask 取不到"); return -1; }
        try { removeTask.setAccessible(true); } catch (Throwable ignored) {}

        HashSet<Integer> otherIds = new HashSet<>(otherUserIds());
        if (otherIds.isEmpty()) { log("没有分身用户"); return -1; }
        int ok = 0;
        // Matching and removal both run while holding the service's mGlobalLock object, so the
        // task list is read and changed under that lock.
        synchronized (lock) {
        ArrayList<Object> targets = new ArrayList<>(8);
        // Matches are gathered first and removed in a second pass, so no removeTask call runs
        // while mTasks is being iterated; tasks without an Integer mUserId are skipped.
        for (Object t : tasks) {
            if (t == null) continue;
            Object u = FrameworkExt.field(t, "mUserId");
            Integer uid = (u instanceof Integer) ? (Integer) u : null;
            if (uid == null) continue;
            if (otherIds.contains(uid)) targets.add(t);
        }
        for (Object t : targets) {
            Object u = FrameworkExt.field(t, "mUserId");
            try {
                // A failed removal is logged and skipped; ok counts only removals that returned
                // normally.
                removeTask.invoke(supervisor, t, Boolean.TRUE, Boolean.TRUE, "acme-clone-clear");
                ok++;
            } catch (Throwable e) {
                log("清 task(user=" + u + ") 失败 " + e.getClass().getSimpleName());
            }
        }
        }
        return ok;
    }

    private static void clearOtherUsers(Object atms) {
        int n = clearCloneTasks(atms);
        if (n >= 0) log("清分身任务完成 n=" + n);
    }

    private static Object systemAtms() {
        try {
            Class<?> atmClass = Class.forName("android.app.ActivityTaskManager");
            Method getSvc = atmClass.getDeclaredMethod("getService");
            getSvc.setAccessible(true);
            return getSvc.invoke(null);
        } catch (Throwable ignored) { return null; }
    }

    private static List<Integer> otherUserIds() {
        Context ctx = Ctx.get();
        // Without a context or user service the list is empty, which clearCloneTasks reports as
        // -1.
        if (ctx == null) return java.util.Collections.emptyList();
        Object um = ctx.getSystemService(Context.USER_SERVICE);
        if (um == null) return java.util.Collections.emptyList();
        ArrayList<Integer> ids = new ArrayList<>(4);
        for (Object ui : FrameworkExt.usersOf(um)) {
            int id = FrameworkExt.userInfoId(ui);
            // User 0 is excluded and duplicates are dropped, e.g. ids 0, 10, 10, 11 give [10, 11].
            if (id != 0 && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    private static void log(String s) {
        // Writes to both logcat under tag acme and SLog; only the logcat write is guarded.
        try { android.util.Log.i("acme", TAG + ": " + s); } catch (Throwable ignored) {}
        SLog.i(TAG + ": " + s);
    }
}
