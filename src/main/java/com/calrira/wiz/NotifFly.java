/*
 * Routes notification clicks into a zoomed floating window. install hooks the two-argument
 * onNotificationClicked, plus setNotificationTypeStarterLog on the first LOG_CANDIDATES class
 * where the hook succeeds. ClickCB handles clicks made while the shade is fully collapsed. It
 * collapses the shade, releases heads-up, cancels the original call and replays it on the main
 * thread with replaying set, so the replay passes through. MarkCB changes the launch Bundle in
 * place before the original method reads it. Both callbacks recheck the notifFly, orientation and
 * sleep settings on every call, so disabling them needs no uninstall.
 */
package com.calrira.wiz;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * 通知点击改走小窗：钩 StatusBarNotificationActivityStarter.onNotificationClicked（横幅点击）
 * 与 setNotificationTypeStarterLog（多候选类，向启动 Bundle 注入小窗参数）。
 */
public final class NotifFly {

    public static final NotifFly INSTANCE = new NotifFly();

    private NotifFly() {}

    private static final String STARTER_CLASS =
            "com.android.systemui.statusbar.phone.StatusBarNotificationActivityStarter";
    // 通知类型标记 Hook 目标候选：依次尝试，命中一个即止。
    private static final String[] LOG_CANDIDATES = {
            "com.oplus.systemui.statusbar.phone.OplusStatusBarNotificationActivityStarterExImpl",
            "com.android.systemui.statusbar.phone.OplusStatusBarNotificationActivityStarterExImpl",
            "com.android.systemui.statusbar.phone.OplusStatusBarNotificationActivityStarterEx",
    };
    // 跳过清单：通知来源包；自身 + 系统 UI
    private static final Set<String> SKIP = SetsKt.setOf(new String[]{
            BuildConfig.APPLICATION_ID, "com.android.systemui", "android"});

    /**
     * Read only by MarkCB. When true, Bundle keys are not stripped and the shade is not collapsed
     * there.
     */
    private static volatile boolean bannerLaunch = false;

    /**
     * Set only when at least one hook succeeded, so a call to install that hooks nothing can be
     * retried later.
     */
    private static volatile boolean installed = false;
    /**
     * True only while the replay runnable is invoking clickMethod. This lets the re-entered
     * ClickCB fall through to the original method.
     */
    private static volatile boolean replaying = false;
    /**
     * Holds the hooked onNotificationClicked. It is assigned only after its hook succeeded, and
     * ClickCB needs it to replay the click.
     */
    private static volatile Method clickMethod = null;

    /**
     * 横幅点击：拦下原方法，先收起通知栏并释放 heads-up，再在主线程用原始参数重放点击
     * （重放期间 replaying=true，钩子放行）。
     */
    public static final class ClickCB extends XMH {
        /**
         * Each gate returns without touching xmp, which leaves the original click handling in
         * place. The checks run in order: feature switch, orientation, sleep, then the starter and
         * entry.
         */
        @Override public void beforeHookedMethod(XMP xmp) {
            try {
                if (!Cfg.notifFly()) return;
                if (!NotifFly.INSTANCE.orientationAllowed()) return;
                if (Cfg.sleepingNow()) return;
                Object starter = xmp.thisObject;
                if (starter == null) return;
                // The second argument is the notification entry. getOrNull yields null if the
                // argument array is shorter than two.
                Object entry = ArraysKt.getOrNull(xmp.args, 1);
                if (entry == null) return;
                Object collapsedRaw = Rt.callNoArg(
                        Rt.get(starter, "mPanelExpansionInteractor"), "isFullyCollapsed");
                Boolean collapsed = collapsedRaw instanceof Boolean ? (Boolean) collapsedRaw : null;
                // Only a Boolean TRUE counts as collapsed. A null or non-Boolean reply leaves the
                // click to the system.
                if (!Boolean.TRUE.equals(collapsed)) return;
                // Without this guard, the replayed invoke would re-enter this callback and be
                // intercepted again without end.
                if (replaying) return;
                Method m = clickMethod;
                if (m == null) {
                    SLog.r("NFly", "NFly: 没捕到 click 方法，横幅走系统原生", 3000L);
                    return;
                }
                // Copied into effectively final locals so the replay lambda can capture them.
                Object thisStarter = starter;
                Object argA = ArraysKt.getOrNull(xmp.args, 0);
                Object argB = entry;

                // 收起通知栏
                try {
                    Object sc = Rt.get(thisStarter, "shadeController");
                    if (sc != null) Rt.callLoose(sc, "collapseShade", new Object[]{true});
                } catch (Throwable e) { SLog.e("NFly: 横幅收起失败", e); }

                // 直接释放 heads-up
                Object headsUpMgr = NotifFly.INSTANCE.findHeadsUpMgr(starter);
                boolean released = NotifFly.INSTANCE.releaseHeadsUp(headsUpMgr);
                if (headsUpMgr != null) SLog.r("NFly", "NFly: heads-up 释放 ok=" + released, 1500L);
                else SLog.r("NFly", "NFly: 没找到 heads-up 管理器字段", 3000L);

                // From here on, the original call is cancelled, and the click happens only through
                // the posted replay.
                xmp.returnEarly = true;
                xmp.result = null;

                // 默认：已释放 0ms，否则 120ms；可用 persist.calrira.banner_delay 覆盖，限定在 0..600ms。
                long wait = released ? 0 : 120;
                long waitMs;
                try {
                    Long parsed = StringsKt.toLongOrNull(
                            Cfg.getProp("persist.calrira.banner_delay", String.valueOf(wait)));
                    waitMs = RangesKt.coerceIn(parsed != null ? parsed : wait, 0L, 600L);
                } catch (Throwable e) { waitMs = wait; }
                SLog.r("NFly", "NFly: 横幅点击 → 先收横幅 released=" + released
                        + " wait=" + waitMs + "ms 后再开小窗", 1500L);
                // The exception from invoke is caught, so replaying is always reset after the
                // attempt, whether it succeeded or failed.
                Runnable replay = () -> {
                    replaying = true;
                    Throwable rt = null;
                    try { m.invoke(thisStarter, argA, argB); } catch (Throwable e) { rt = e; }
                    if (rt == null) SLog.r("NFly", "NFly: 横幅已收起，已重放点击", 1500L);
                    if (rt != null) SLog.e("NFly: 横幅重放失败", rt);
                    replaying = false;
                };
                Handler h = new Handler(Looper.getMainLooper());
                // There are three paths. If released with no delay, poll until the banner is gone.
                // If not released but the property forced 0, replay on the next main-loop turn.
                // Otherwise, replay after waitMs.
                if (released && waitMs <= 0) {
                    final long TIMEOUT = 250;               // 最多等 250ms，到了硬放
                    // Worked example: the first check runs at about 0ms, then every 16ms. If the
                    // banner clears at 40ms, the checks at 0, 16 and 32 see busy, and the check
                    // near 48 replays. A manager that stays busy is released at the first check at
                    // or past 250ms.
                    final long startMs = SystemClock.uptimeMillis();
                    h.post(new Runnable() { @Override public void run() {
                        long elapsed = SystemClock.uptimeMillis() - startMs;
                        if (NotifFly.INSTANCE.headsUpBusy(headsUpMgr) && elapsed < TIMEOUT) { h.postDelayed(this, 16L); return; }
                        SLog.r("NFly", "NFly: 横幅已消失(" + elapsed + "ms) → 重放点击", 1500L);
                        replay.run();
                    } });
                } else if (waitMs <= 0) {
                    h.post(replay);
                } else {
                    h.postDelayed(replay, waitMs);          // 固定延迟
                }
            } catch (Throwable t) { SLog.e("NFly: 点击处理异常", t); }
        }
    }

    /** heads-up 是否还在 busy：有条目 || 正在抬走动画。 */
    boolean headsUpBusy(Object mgr) {
        // A null manager counts as not busy, so the poll in ClickCB replays at once.
        if (mgr == null) return false;
        Boolean mNotifications;
        try {
            Object v = Rt.callNoArg(mgr, "hasNotifications");
            mNotifications = v instanceof Boolean ? (Boolean) v : null;
        } catch (Throwable _x) { mNotifications = null; }
        Boolean animatingAway;
        try {
            Object v = Rt.callNoArg(mgr, "isHeadsUpAnimatingAwayValue");
            Boolean a = v instanceof Boolean ? (Boolean) v : null;
            // The second method name is tried only when the first yields something other than a
            // Boolean.
            if (a == null) {
                Object v2 = Rt.callNoArg(mgr, "isHeadsUpAnimatingAway");
                a = v2 instanceof Boolean ? (Boolean) v2 : null;
            }
            animatingAway = a;
        } catch (Throwable _x) { animatingAway = null; }
        // Unknown values count as false. The poll therefore ends as soon as neither query reports
        // TRUE, instead of waiting out the timeout.
        return Boolean.TRUE.equals(mNotifications) || Boolean.TRUE.equals(animatingAway);
    }

    /**
     * 类型标记钩：来源包不在跳过清单时，向启动 Bundle 写入小窗参数；
     * 非 bannerLaunch 时移除远程动画/过渡类键并收起通知栏。
     */
    public static final class MarkCB extends XMH {
        /**
         * This runs before the original method, and the Bundle is changed in place, so the
         * original sees the injected keys.
         */
        @Override public void beforeHookedMethod(XMP xmp) {
            try {
                if (!Cfg.notifFly()) return;
                if (!NotifFly.INSTANCE.orientationAllowed()) return;
                if (Cfg.sleepingNow()) return;
                Object bundle = xmp.argOrNull(0);
                // Nothing is changed unless the first argument is a Bundle.
                if (!(bundle instanceof Bundle)) return;
                Bundle b = (Bundle) bundle;
                String pkg = NotifFly.INSTANCE.pkgOfEntry(xmp.argOrNull(1));
                // A package that cannot be resolved (null) is not skipped, so injection still goes
                // ahead for it.
                if (pkg != null && SKIP.contains(pkg)) return;
                String dropped = bannerLaunch ? "-" : NotifFly.INSTANCE.dropRemoteTransition(b);
                // These three values are written as-is. Any keys with the same names are
                // overwritten.
                b.putInt("extra_window_mode", 100);
                b.putInt("android:activity.mZoomLaunchFlags", 0x00000005);
                b.putInt("androidx.activity.LaunchScenario", 1);
                if (!bannerLaunch) {
                    Object shade = Rt.get(xmp.thisObject, "shadeController");
                    if (shade != null) Rt.callLoose(shade, "collapseShade", new Object[]{true});
                }
                SLog.r("NFly", "NFly: 注入 zoom pkg=" + pkg + " 剥离=" + dropped, 1500L);
            } catch (Throwable e) { SLog.e("NFly: 注入异常", e); }
        }
    }

    /** 移除远程/过渡类键，返回剥掉的键名（逗号拼，无则 "-"） */
    private String dropRemoteTransition(Bundle b) {
        StringBuilder sb = new StringBuilder();
        // Iterates over a copied list of keys, so that removing keys does not touch the set being
        // walked.
        for (String k : (List<String>) CollectionsKt.toList(b.keySet())) {
            String lk = k.toLowerCase(Locale.ROOT);
            // The match ignores case. A key like "remoteTransition" is removed, while
            // "remoteViews" is kept because it has neither "animation" nor "transition".
            if (lk.contains("remote") && (lk.contains("animation") || lk.contains("transition"))) {
                b.remove(k);
                if (sb.length() > 0) sb.append(',');
                sb.append(k);
            }
        }
        return sb.length() == 0 ? "-" : sb.toString();
    }

    /** 找 heads-up 管理器：沿类层级找类型名含 HeadsUp（不分大小写）的字段，返回第一个非 null 值。 */
    private Object findHeadsUpMgr(Object starter) {
        if (starter == null) return null;
        // Walks from the runtime class up to, but not including, Object. Subclass fields are
        // checked first, and private superclass fields are reached because each level's declared
        // fields are read.
        for (Class<?> c = starter.getClass(); c != null && !c.getName().equals("java.lang.Object"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Matches on the field's declared type name. A type name ending in HeadsUpManager
                // becomes "...headsupmanager" when lowercased, so it matches.
                if (!f.getType().getName().toLowerCase(Locale.ROOT).contains("headsup")) continue;
                try { f.setAccessible(true); } catch (Throwable _x) {}
                Object v;
                // An inaccessible field reads as null, and the search continues. The first
                // non-null field wins, but getDeclaredFields has no fixed order.
                try { v = f.get(starter); } catch (Throwable _x) { v = null; }
                if (v != null) return v;
            }
        }
        return null;
    }

    /** 立刻释放 heads-up：依次尝试几种签名反射调用，成功即止。 */
    private boolean releaseHeadsUp(Object mgr) {
        if (mgr == null) return false;
        String[] names = {"releaseAllImmediately"};
        // Three signatures are tried in turn: one taking a String reason, one with no arguments,
        // and one taking a boolean true. getMethod finds only public methods. Any failure moves on
        // to the next signature, including an exception thrown by the target method itself.
        for (String nm : names) {
            try {
                mgr.getClass().getMethod(nm, String.class).invoke(mgr, "calrira zoom click");
                return true;
            } catch (Throwable _x) {}
            try {
                mgr.getClass().getMethod(nm).invoke(mgr);
                return true;
            } catch (Throwable _x) {}
            try {
                mgr.getClass().getMethod(nm, boolean.class).invoke(mgr, true);
                return true;
            } catch (Throwable _x) {}
        }
        return false;
    }

    /** 安装：starter 点击钩 + 类型标记钩（多候选）。返回成功数（-1=已装） */
    public static int install(ClassLoader cl) {
        // Returns -1 when already installed, 0 when nothing was hooked, and otherwise the number
        // of hooks set, which is 1 or 2.
        if (installed) return -1;
        int ok = 0;
        // 1) 点击
        Class<?> starter;
        try { starter = Rt.cls(cl, STARTER_CLASS); } catch (Throwable _x) { starter = null; }
        if (starter != null) {
            Method click = null;
            // Takes the first declared method named onNotificationClicked that has two parameters.
            // getDeclaredMethods returns methods in no fixed order.
            for (Method m : starter.getDeclaredMethods()) {
                if (m.getName().equals("onNotificationClicked") && m.getParameterCount() == 2) { click = m; break; }
            }
            if (click != null) {
                try { click.setAccessible(true); } catch (Throwable _x) {}
                // clickMethod is stored only after the hook succeeds. This way ClickCB never
                // replays a method whose hook failed.
                if (XBridge.hookMethod(click, new ClickCB()) != null) { clickMethod = click; ok++; }
            }
        }
        // 2) 类型标记（多候选）
        for (String cn : LOG_CANDIDATES) {
            Class<?> impl;
            try { impl = Rt.cls(cl, cn); } catch (Throwable _x) { impl = null; }
            if (impl == null) continue;
            Method m;
            try { m = Rt.methodByName(impl, "setNotificationTypeStarterLog", 2); } catch (Throwable _x) { m = null; }
            if (m == null) continue;
            if (XBridge.hookMethod(m, new MarkCB()) != null) { ok++; SLog.r("NFly", "NFly: 注入钩子 -> " + cn, 3000L); break; }
        }
        installed = ok > 0;
        SLog.r("NFly", "NFly: 钩子 " + ok + " 个", 3000L);
        return ok;
    }

    /** 按当前屏幕方向读取横屏/竖屏开关；出错时放行。 */
    private boolean orientationAllowed() {
        try {
            // Uses the system Resources configuration. Any orientation other than landscape,
            // including undefined, reads the portrait switch.
            return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Cfg.lightNotifLand() : Cfg.lightNotifPort();
        } catch (Throwable e) {
            return true;
        }
    }

    /** 取通知来源包：entry.getSbn().getPackageName()。失败 null */
    private String pkgOfEntry(Object entry) {
        try {
            Object v = Rt.callNoArg(Rt.callNoArg(entry, "getSbn"), "getPackageName");
            // A non-String result is turned into null, the same as a lookup failure.
            return v instanceof String ? (String) v : null;
        } catch (Throwable _x) {
            return null;
        }
    }

    /** 经 host 的 mActivityStarterEx 调 onStartFloatWindow(host, entry, 0f)，返回其 boolean 结果；失败 false。 */
    public static boolean startFloatWindow(Object host, Object entry) {
        if (host == null || entry == null) return false;
        try {
            Object starter = Rt.get(host, "mActivityStarterEx");
            if (starter == null) return false;
            Method m = null;
            // getMethods lists only public methods, including inherited ones. The first one with
            // this name and three parameters is used.
            for (Method c : starter.getClass().getMethods())
                if (c.getName().equals("onStartFloatWindow") && c.getParameterCount() == 3) { m = c; break; }
            if (m == null) return false;
            m.setAccessible(true);
            // 0f is passed boxed as a Float. A null or non-Boolean return gives false, as do
            // exceptions.
            Object r = m.invoke(starter, host, entry, 0f);
            return r instanceof Boolean && (Boolean) r;
        } catch (Throwable e) {
            return false;
        }
    }
}
