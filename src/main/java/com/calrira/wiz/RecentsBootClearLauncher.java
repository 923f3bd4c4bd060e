/*
 * Runs inside the launcher process, where the first hooked lifecycle callback calls startSilent to
 * start one daemon thread per class loader. That thread reads the stamp through clearAt and drops
 * it if it falls outside WINDOW_MS of the current elapsed time. It also skips a stamp already
 * recorded in the launcher's own preferences, then retries callRemoveAllRecentTasks until one call
 * returns normally. Three static flags are shared: silentStarted gates the thread, installed gates
 * hooking, and firstFailLogged limits failure logging to one line.
 */
package com.calrira.wiz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 桌面侧开机清后台。
 *
 * 行为：
 * - 在 `com.android.launcher.Launcher` 的 onResume/onCreate 各挂一个 hook。
 * - 收到第一个回调就启一次静默后台轮询线程。
 * - 等到 clear_at 时间戳且在窗口内后，最多 90 次 × 1s 调 ATMS 的隐藏方法 removeAllVisibleRecentTasks 清最近任务。
 * - 第一次成功就记下 clear_at、不再轮；同一个 clear_at 只处理一次。
 *
 * 整个 classloader 生命周期内只跑一次。
 */
public final class RecentsBootClearLauncher {

    public static final RecentsBootClearLauncher INSTANCE = new RecentsBootClearLauncher();

    private RecentsBootClearLauncher() {}

    /**
     * Private preferences of the launcher app; KEY_AT stores the last stamp that was cleared
     * successfully.
     */
    private static final String SP = "acme_recents_boot";
    private static final String KEY_AT = "cleared_at";
    private static final String P_CLEAR_AT = "sys.acme.recents.clear_at";
    /**
     * 10 × 60 × 1000 = 600000 ms; with a stamp of 20000, any now above 620000 is outside the
     * window.
     */
    private static final long WINDOW_MS = 10 * 60 * 1000L;

    /**
     * Flipped once and never reset, so the polling thread starts at most once per class loader,
     * even after it gives up.
     */
    private static final AtomicBoolean silentStarted = new AtomicBoolean(false);
    private static volatile boolean installed = false;
    private static volatile boolean firstFailLogged = false;

    /**
     * Returns true only if at least one hook attached; when none attached, installed stays false
     * so a later call can try again.
     */
    public final boolean install(ClassLoader cl) {
        if (cl == null || installed) return false;

        Class<?> launcher;
        try {
            launcher = Rt.cls(cl, "com.android.launcher.Launcher");
        } catch (Throwable ignored) {
            launcher = null;
        }
        int hooked = 0;

        if (launcher != null) {
            Method m1 = Rt.method(launcher, "onResume");
            if (m1 != null && XBridge.hookMethod(m1, new XMH() {
                @Override public void afterHookedMethod(XMP param) {
                    Object obj = param.thisObject;
                    Activity activity = (obj instanceof Activity) ? (Activity) obj : null;
                    if (activity == null) return;
                    // The application context is passed instead of the Activity, so the background
                    // thread holds no reference to this Activity; only the first of these
                    // callbacks gets past the compareAndSet in startSilent.
                    startSilent(activity.getApplicationContext());
                }
            }) != null) hooked++;

            Method m2 = Rt.method(launcher, "onCreate", Bundle.class);
            if (m2 != null && XBridge.hookMethod(m2, new XMH() {
                @Override public void afterHookedMethod(XMP param) {
                    Object obj = param.thisObject;
                    Activity activity = (obj instanceof Activity) ? (Activity) obj : null;
                    if (activity == null) return;
                    startSilent(activity.getApplicationContext());
                }
            }) != null) hooked++;
        }

        installed = hooked > 0;
        log("install hooked=" + hooked + " launcher=" + (launcher != null));
        return installed;
    }

    final void startSilent(Context ctx) {
        if (!silentStarted.compareAndSet(false, true)) return;
        Thread t = new Thread(() -> {
            try {
                // 等系统侧写入 clear_at 时间戳
                long clearAt = 0L;
                // Up to 90 reads 500 ms apart, about 45 s in total; clearAt returns 0 until the
                // property holds a parseable number.
                for (int i = 0; i < 90; i++) {
                    clearAt = clearAt();
                    if (clearAt > 0L) break;
                    Thread.sleep(500L);
                }
                if (clearAt <= 0L) {
                    log("silent: 等不到 clear_at，放弃");
                    return;
                }

                long now = SystemClock.elapsedRealtime();
                // Both sides use elapsedRealtime, so the values are comparable; a stamp ahead of
                // now or more than WINDOW_MS behind it is dropped, e.g. at=20000, now=700000 gives
                // 680000 > 600000.
                if (now < clearAt || (now - clearAt) > WINDOW_MS) {
                    log("silent: 时间戳不在窗口 at=" + clearAt + " now=" + now);
                    return;
                }

                SharedPreferences sp = null;
                try { sp = ctx.getSharedPreferences(SP, Context.MODE_PRIVATE); } catch (Throwable ignored) {}
                // If the preferences cannot be opened, sp stays null and both the duplicate check
                // and the later save are skipped.
                if (sp != null && sp.getLong(KEY_AT, 0L) == clearAt) {
                    log("silent: 已处理过 at=" + clearAt);
                    return;
                }

                int tries = 0;
                // Each failed attempt sleeps 1 s, so retries span about 90 s; tries counts the
                // failures before the success that gets logged.
                for (int i = 0; i < 90; i++) {
                    if (callRemoveAllRecentTasks()) {
                        if (sp != null) {
                            // Saved only after a successful call, so a failed run never marks the
                            // stamp as handled.
                            try { sp.edit().putLong(KEY_AT, clearAt).apply(); } catch (Throwable ignored) {}
                        }
                        log("silent: removeAllVisibleRecentTasks 成功 at=" + clearAt
                                + " 用时=" + (SystemClock.elapsedRealtime() - clearAt) + "ms 重试=" + tries);
                        return;
                    }
                    tries++;
                    Thread.sleep(1000L);
                }
                log("silent: removeAllVisibleRecentTasks 90 次都失败");
            } catch (Throwable e) {
                log("silent: 异常 " + e);
            }
        }, "Acme-RecentsSilent");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Returns true only when the service method runs without throwing; a missing service, missing
     * method or thrown exception each yields false and a retry.
     */
    private static boolean callRemoveAllRecentTasks() {
        try {
            Class<?> atmClass = Class.forName("android.app.ActivityTaskManager");
            Method getSvc = atmClass.getDeclaredMethod("getService");
            getSvc.setAccessible(true);
            Object atms = getSvc.invoke(null);
            if (atms == null) return false;

            Method ms = Rt.methodByName(atms.getClass(), "removeAllVisibleRecentTasks", 0);
            if (ms == null) return false;
            ms.setAccessible(true);
            try {
                ms.invoke(atms);
                return true;
            } catch (InvocationTargetException e) {
                // The target's own exception is unwrapped for the log; firstFailLogged is shared
                // with the outer catch, so one failure line is written across all attempts.
                Throwable c = e.getCause();
                Throwable err = c != null ? c : e;
                if (!firstFailLogged) {
                    firstFailLogged = true;
                    log("silent: 首次失败（会继续重试）: " + err);
                }
                return false;
            }
        } catch (Throwable t) {
            if (!firstFailLogged) {
                firstFailLogged = true;
                log("silent: 首次调用失败（会继续重试）: " + t);
            }
            return false;
        }
    }

    /**
     * Returns 0 when the property is absent, blank or not a number, which the caller treats as not
     * yet written; trim drops surrounding whitespace first.
     */
    private static long clearAt() {
        try {
            String v = FlyState.raw(P_CLEAR_AT).trim();
            long parsed = Long.parseLong(v);
            return parsed;
        } catch (Throwable ignored) { return 0L; }
    }

    private static void log(String s) {
        try { XBridge.flog("RecentsBootClear: " + s); } catch (Throwable ignored) {}
    }
}
