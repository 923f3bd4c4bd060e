/*
 * Hooks a sidebar app's process to open its transfer panel on request and to stop swipe gestures
 * from opening the sidebar while a config switch forbids swiping. install runs once with the app's
 * class loader. It registers a broadcast receiver, finds the panel's show method and captures the
 * live panel and main-view instances by hooking their methods and constructors. It also hooks the
 * swipe entry points, gesture-region registration, one secure-setting write and window add/update
 * calls, and each of these checks swipeAllowed(). The receiver launches a tool by alias, syncs the
 * float-bar block, or calls fire, which shows the panel, retries once and then falls back to
 * expanding the whole panel. All state is held in volatile statics shared by hook callbacks, the
 * receiver and main-thread runnables.
 */
package com.calrira.wiz;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

/**
 * 侧边栏中转站呼出与滑动屏蔽。
 *
 * 触发入口：动态广播（呼出中转站 / 启动工具 / 同步开关）。
 * 开关禁止滑动时，拦截侧边栏的滑动呼出入口、手势区注册和悬浮条窗口。
 */
public final class SideDock {
    /**
     * Action for the open-transfer-panel broadcast, built from the module's own application id.
     * The receiver treats any action other than TOOLRUN and GATE the same way as this one.
     */
    public static final String ACTION  = BuildConfig.APPLICATION_ID + ".DOCK";
    private static final String CLS_ENTRY_BEAN = "com.oplus.smartsidebar.panelview.edgepanel.data.entrybeans.models.beans.EntryBean";
    private static final String CLS_ENTRY_HELPER = "com.oplus.smartsidebar.panelview.edgepanel.data.entrybeans.EntryBeanHelper";
    private static final String CLS_MAIN = "com.oplus.smartsidebar.panelview.edgepanel.PanelMainView";
    private static final String CLS_PANEL = "com.oplus.smartsidebar.panelview.edgepanel.mainpanel.UserPanelView";
    private static final String CLS_ROUTE = "com.oplus.smartsidebar.panelview.edgepanel.utils.PageRoutUtils";
    /**
     * First instance of the panel class passed to grab. grab only sets it while it is still null,
     * so it is never replaced.
     */
    private static volatile Object  panel;
    /**
     * The one-boolean toShowTransferPanelOrDialog method. When it stays null, fire logs and
     * returns without doing anything.
     */
    private static volatile Method show;
    /**
     * The showOrDismissPanelByScale$default method, invoked statically with the captured main view
     * as its first argument.
     */
    private static volatile Method showPanel;
    /**
     * The first PanelMainView constructed after its constructors were hooked.
     */
    private static volatile Object main;

    /**
     * Context used to register the receiver. It comes from the application, from a panel view or
     * from the float bar's view.
     */
    private static volatile Context ctx;
    private static volatile ClassLoader clRef;
    /**
     * selfShow is true only around the module's own show and expand calls, so the swipe-block hook
     * lets them through. installed makes install one-shot. rxDone becomes true only after a
     * registration succeeds.
     */
    private static volatile boolean selfShow, installed, rxDone;

    public static final SideDock INSTANCE = new SideDock();

    private SideDock() {}

    public static final void install(final ClassLoader cl) {
        // The flag is set before any work, so a second call returns even if the first call failed
        // partway.
        if (installed) return; installed = true; clRef = cl;
        // Tries to register early with the application context. If no context exists yet, grab or
        // the window hook try again later.
        try { Context c = appCtx(); if (c != null && ctx == null) ctx = c; register(); }
        catch (Throwable e) { SLog.e("SideDock: 提前注册广播失败", e); }
        try {
            final Class<?> ud = Rt.cls(cl, CLS_PANEL);
            if (ud == null) { SLog.i("SideDock: 类未找到 com.oplus.smartsidebar.panelview.edgepanel.mainpanel.UserPanelView"); return; }
            // Takes the first declared method with this name and exactly one primitive boolean
            // parameter.
            for (Method m : ud.getDeclaredMethods()) {
                if ("toShowTransferPanelOrDialog".equals(m.getName())
                    && m.getParameterTypes().length == 1
                    && boolean.class.equals(m.getParameterTypes()[0])) {
                    show = m; break;
                }
            }
            if (show != null) show.setAccessible(true); else SLog.i("SideDock: 方法未找到 toShowTransferPanelOrDialog(Z)");
            // 挂捕获点：面板的构造函数和无参实例方法，任一被调用就记录面板实例
            XMH capture = new XMH() {
                @Override public void afterHookedMethod(XMP p) { grab(p.thisObject, ud); }
                @Override public void beforeHookedMethod(XMP p) { grab(p.thisObject, ud); }
            };
            int n = 0;
            for (Method m : ud.getDeclaredMethods()) {
                // Only non-static, parameterless instance methods are hooked, because grab needs a
                // thisObject. onAttachedToWindow is left unhooked.
                if (Modifier.isStatic(m.getModifiers())) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length != 0) continue;
                if ("onAttachedToWindow".equals(m.getName())) continue;
                m.setAccessible(true);
                // n counts the hooks whose hookMethod call returned non-null, and the log below
                // reports it.
                if (XBridge.hookMethod(m, capture) != null) n++;
            }
            try {
                for (Constructor<?> c : ud.getDeclaredConstructors()) {
                    c.setAccessible(true);
                    if (XBridge.hookMethod(c, capture) != null) n++;
                }
            } catch (Throwable ignore) {}
            SLog.i("SideDock: 已挂捕获点 " + n + " 个 show=" + (show != null));

            // 展开入口 showOrDismissPanelByScale$default，以及 PanelMainView 实例
            final Class<?> yd = Rt.cls(cl, CLS_MAIN);
            // Returning here also skips every later hook in install, including the gesture-region,
            // settings and window hooks.
            if (yd == null) { SLog.i("SideDock: 类未找到 com.oplus.smartsidebar.panelview.edgepanel.PanelMainView"); return; }
            else {
                for (Method m : yd.getDeclaredMethods()) {
                    if ("showOrDismissPanelByScale$default".equals(m.getName())) { showPanel = m; break; }
                }
                if (showPanel != null) showPanel.setAccessible(true);

                // 构造时捕获 PanelMainView 实例
                XMH mainCap = new XMH() {
                    @Override
                    public void afterHookedMethod(XMP param) {
                        Object mp = param.thisObject;
                        // Only the first matching instance is kept, because main is set only while
                        // it is null.
                        if (mp != null && yd.isInstance(mp) && main == null) {
                            main = mp; SLog.i("SideDock: 已捕获 PanelMainView showPanel=" + (showPanel != null));
                        }
                    }
                };
                try {
                    for (Constructor<?> c : yd.getDeclaredConstructors()) {
                        c.setAccessible(true);
                        XBridge.hookMethod(c, mainCap);
                    }
                } catch (Throwable ignore) {}

                // ── 屏蔽滑动呼出：showOrDismissPanelByScale 的 5 参数版本，第一个参数为 true 时拦截
                Method pByScale = null;
                // Picks the five-parameter overload whose first parameter is boolean. Other
                // overloads with the same name are left alone.
                for (Method m : yd.getDeclaredMethods()) {
                    if ("showOrDismissPanelByScale".equals(m.getName())
                        && m.getParameterTypes().length == 5
                        && boolean.class.equals(m.getParameterTypes()[0])) {
                        pByScale = m; break;
                    }
                }
                if (pByScale == null) SLog.i("SideDock: 未找到 showOrDismissPanelByScale(5参)");
                else {
                    pByScale.setAccessible(true);
                    boolean ok = XBridge.hookMethod(pByScale, new XMH() {
                        @Override public void beforeHookedMethod(XMP param) {
                            Object showArg = argOrNull(param.args, 0);
                            // A missing or non-Boolean first argument counts as false, so that
                            // call goes through unchanged.
                            boolean show = (showArg instanceof Boolean) ? (Boolean) showArg : false;
                            if (!show) return;                          // 仅拦截 show=true
                            if (selfShow) return;                       // dock 自己调
                            if (swipeAllowed()) return;                 // 用户允许滑动 → 不拦
                            // Skips the original method and hands FALSE to the caller, which
                            // suppresses the swipe-triggered open.
                            param.result = Boolean.FALSE;
                            param.returnEarly = true;
                            SLog.i("SideDock: 已拦截滑动呼出侧边栏");
                        }
                    }) != null;
                    SLog.i("SideDock: 滑动入口屏蔽 hook=" + ok);
                }

                // ── 另一滑动入口 showScalePanelFromRect：第 3 个参数为 true 时拦截
                Class<?> vhHandlerCls = Rt.cls(cl, "com.oplus.smartsidebar.panelview.edgepanel.data.viewdatahandlers.ViewDataHandlerImpl$mUiProcessHandler$2$1");
                if (vhHandlerCls != null) {
                    Method sshow = null;
                    for (Method m : vhHandlerCls.getDeclaredMethods()) {
                        // Matches by name alone, so the first declared overload is the one hooked.
                        if ("showScalePanelFromRect".equals(m.getName())) { sshow = m; break; }
                    }
                    if (sshow == null) SLog.i("SideDock: 未找到 showScalePanelFromRect");
                    else {
                        sshow.setAccessible(true);
                        boolean ok = XBridge.hookMethod(sshow, new XMH() {
                            @Override public void beforeHookedMethod(XMP param) {
                                Object needIp = argOrNull(param.args, 2);
                                // The third argument decides: only a Boolean true is treated as a
                                // swipe and blocked.
                                boolean isFling = (needIp instanceof Boolean) ? (Boolean) needIp : false;
                                if (!isFling) return;
                                if (swipeAllowed()) return;
                                // Skips the original call without setting a result.
                                param.returnEarly = true;
                                SLog.i("SideDock: 已拦截 showScalePanelFromRect（滑动呼出）");
                            }
                        }) != null;
                        SLog.i("SideDock: showScalePanelFromRect 屏蔽 hook=" + ok);
                    }
                } else SLog.i("SideDock: 未找到 showScalePanelFromRect 的实现类");
            }

            // ── 拦截 OplusGestureMonitorManager 的手势区注册入口，禁止滑动时直接返回 false
            try {
                Class<?> gmm = Rt.cls(cl, "android.os.OplusGestureMonitorManager");
                if (gmm == null) gmm = Class.forName("android.os.OplusGestureMonitorManager", false, cl);
                if (gmm == null) SLog.i("SideDock: 未找到 OplusGestureMonitorManager");
                else {
                    for (String mn : new String[]{"registerRegionInputEvent", "updateRegionInputEvent"}) {
                        Method gm = null;
                        for (Method m : gmm.getDeclaredMethods())
                            if (mn.equals(m.getName()) && m.getParameterTypes().length == 4) { gm = m; break; }
                        if (gm == null) continue;
                        gm.setAccessible(true);
                        boolean ok = XBridge.hookMethod(gm, new XMH() {
                            @Override public void beforeHookedMethod(XMP param) {
                                // The manager and its first argument are stored on every call,
                                // even when swiping is allowed. This lets applyBlock later
                                // unregister that same observer when the switch turns on.
                                gmmInst = param.thisObject;
                                gmmObs  = argOrNull(param.args, 0);
                                if (swipeAllowed()) return;
                                // 拦截注册，并注销可能已存在的注册
                                param.result = Boolean.FALSE;
                                param.returnEarly = true;
                                // Also asks the manager to unregister the observer just passed in,
                                // so a region registered earlier is removed too. Any failure is
                                // ignored.
                                try { Rt.callLoose(gmmInst, "unregisterRegionInputEvent", new Object[]{gmmObs}); }
                                catch (Throwable ignored) {}
                                SLog.i("SideDock: 已摘除侧边栏手势区（边缘还给系统返回） " + mn);
                            }
                        }) != null;
                        SLog.i("SideDock: " + mn + " hook=" + ok);
                    }
                }
            } catch (Throwable t) { SLog.e("SideDock: 手势区 hook 失败", t); }

            // ── 禁止滑动时拒绝侧边栏写入 sidebar_scene_region
            try {
                // This is the framework's public static method, so the hook sees every putString
                // in the process. The key check below narrows it to one key.
                Method setSettingM = Settings.Secure.class
                    .getMethod("putString", ContentResolver.class, String.class, String.class);
                boolean ok = XBridge.hookMethod(setSettingM, new XMH() {
                    @Override public void beforeHookedMethod(XMP param) {
                        Object keyArg = argOrNull(param.args, 1);
                        String key = (keyArg instanceof String) ? (String) keyArg : null;
                        if (key == null || !key.equals("sidebar_scene_region")) return;
                        if (swipeAllowed()) return;
                        // Reports TRUE to the caller, so the write looks successful while nothing
                        // is stored.
                        param.result = Boolean.TRUE;
                        param.returnEarly = true;
                        SLog.i("SideDock: 拒绝侧边栏写回 sidebar_scene_region");
                    }
                }) != null;
                SLog.i("SideDock: sidebar_scene_region 写入拦截 hook=" + ok);
            } catch (Throwable t) { SLog.e("SideDock: region 写入拦截失败", t); }

            // ── addView/updateViewLayout 入口记录悬浮条的 LayoutParams（供 restoreSwipe() 还原），
            //    禁止滑动时把 flags 加 NOT_TOUCHABLE、alpha 归 0
            try {
                // Both addView and updateViewLayout are matched by name and a parameter count of
                // two, taking the first declared match of each.
                Class<?> wmImpl = Class.forName("android.view.WindowManagerImpl", false, cl);
                String[] hookNames = {"addView", "updateViewLayout"};
                n = 0;
                for (String nm : hookNames) {
                    Method target = null;
                    for (Method m : wmImpl.getDeclaredMethods()) {
                        if (nm.equals(m.getName()) && m.getParameterTypes().length == 2) { target = m; break; }
                    }
                    if (target == null) continue;
                    target.setAccessible(true);
                    if (XBridge.hookMethod(target, new XMH() {
                        @Override public void beforeHookedMethod(XMP param) {
                            Object wmView = argOrNull(param.args, 0);
                            // The captured transfer panel's own window is never made untouchable.
                            if (wmView != null && wmView == panel) return;  // 跳过中转站面板
                            Object lpObj = argOrNull(param.args, 1);
                            WindowManager.LayoutParams lp = (lpObj instanceof WindowManager.LayoutParams) ? (WindowManager.LayoutParams) lpObj : null;
                            if (lp == null) return;
                            // Only an exact window type of 2314 that is 2 to 48 px wide and at
                            // least 200 px tall counts as the float bar. For example, 30×800
                            // matches, while 60×800 or 30×150 passes through untouched.
                            if (lp.type != 2314) return;
                            int lw = lp.width;
                            boolean sidebarW = (lw >= 2 && lw < 49);
                            boolean bigH = (lp.height >= 200);
                            if (!sidebarW || !bigH) return;
                            // Records only the first matching window. Its original flags and alpha
                            // are saved here, before the block below mutates this same params
                            // object, and they become the restore baseline.
                            if (floatBarView == null) {
                                floatBarView = (wmView instanceof View) ? (View) wmView : null;
                                floatBarLp   = lp;
                                floatBarFlags = lp.flags;
                                floatBarAlpha = lp.alpha;
                                SLog.i("SideDock: 已记录悬浮条 LP alpha=" + floatBarAlpha + " flags=" + floatBarFlags);
                                try {
                                    Context vc = (wmView instanceof View) ? ((View) wmView).getContext() : null;
                                    // The float bar's view context gives another chance to
                                    // register the receiver if earlier attempts had no context.
                                    if (vc != null) { if (ctx == null) ctx = vc; register(); }
                                } catch (Throwable ignore) {}
                            }
                            // When swiping is allowed, the params pass through unchanged and
                            // applied is cleared. The watcher still starts, so a later switch
                            // change gets picked up by polling.
                            if (swipeAllowed()) {
                                applied = false;
                                startRestoreWatch();
                                return;
                            }
                            // The caller's params are edited before the original method runs, so
                            // the window is added or updated already untouchable and fully
                            // transparent.
                            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                            lp.alpha = 0f;
                            SLog.i("SideDock: 悬浮条窗口已改为不可触摸 type=" + lp.type
                                + " w=" + lp.width + " h=" + lp.height);
                            applied = true;
                            startRestoreWatch();
                        }
                    }) != null) n++;
                }
                SLog.i("SideDock: OplusOSEdgeFloatBar 处理 hook=" + n);
            } catch (Throwable t) { SLog.e("SideDock: 悬浮条 hook 失败", t); }
        } catch (Throwable t) { SLog.e("SideDock: install 失败", t); }
    }

    public static final int $stable = 0;

    /**
     * This is the same params object handed to the window manager. Both applyBlock and
     * restoreSwipe mutate it and resubmit it.
     */
    private static volatile WindowManager.LayoutParams floatBarLp;
    /**
     * Stays at fully opaque until a float bar is recorded.
     */
    private static volatile float floatBarAlpha = 1.0f;
    private static volatile int floatBarFlags;
    static volatile View  floatBarView;
    static volatile boolean applied;
    /**
     * Non-null while a poll is scheduled. startRestoreWatch and stopRestoreWatch use it so that at
     * most one loop runs.
     */
    static volatile Runnable restoreWatcher;
    /**
     * Bound to the main looper, so polling and the window updates it triggers run on the main
     * thread.
     */
    private static final Handler watchHandler = new Handler(Looper.getMainLooper());
    public static final String ACTION_GATE = BuildConfig.APPLICATION_ID + ".SIDEBAR_GATE";
    public static final String ACTION_TOOLRUN = BuildConfig.APPLICATION_ID + ".TOOLRUN";

    /**
     * The last gesture manager and observer seen by the region hook. Both stay null until a region
     * call happens.
     */
    private static volatile Object gmmInst, gmmObs;

    // 越界时返回 null，不抛异常
    private static Object argOrNull(Object[] args, int index) {
        // With two args, index 2 gives null. The args array itself must not be null.
        return index >= 0 && index < args.length ? args[index] : null;
    }

    private static void startRestoreWatch() {
        if (restoreWatcher != null) return;
        restoreWatcher = new Runnable() { @Override public void run() {
            syncGateOnce();
            // Stops once swiping is allowed, or once nothing is blocked and no float bar is known.
            // Otherwise it re-syncs every 1500 ms, indefinitely while the switch stays on and a
            // bar is recorded.
            if (swipeAllowed() || (!applied && floatBarView == null)) { restoreWatcher = null; return; }
            watchHandler.postDelayed(this, 1500);
        }};
        watchHandler.postDelayed(restoreWatcher, 1500);
    }
    private static void stopRestoreWatch() {
        // Copies the field to a local so the exact scheduled runnable is the one removed.
        final Runnable w = restoreWatcher;
        if (w != null) watchHandler.removeCallbacks(w);
        restoreWatcher = null;
    }
    /**
     * Acts on two of the four (allow, applied) cases. Allowed while blocked restores, and
     * forbidden while unblocked with a known bar blocks again. The other two cases are already in
     * sync and are left alone.
     */
    static void syncGateOnce() {
        boolean allow = swipeAllowed();
        if (allow && applied) {
            restoreSwipe(); applied = false;
        } else if (!allow && !applied && floatBarView != null) { applyBlock(); applied = true; }
    }
    /**
     * Swiping counts as allowed whenever Cfg.sidebarNoSwipe() is false. An exception from
     * prefsReady falls through to the same read.
     */
    static boolean swipeAllowed() {
        try {
            if (Cfg.prefsReady()) return !Cfg.sidebarNoSwipe();
        } catch (Throwable ignore) {}
        return !Cfg.sidebarNoSwipe();
    }
    /**
     * Re-hides the recorded bar by resubmitting its params, then unregisters the last seen gesture
     * observer. Each half has its own try, so a failure in one does not stop the other.
     */
    private static void applyBlock() {
        try {
            View wmView = floatBarView;
            WindowManager.LayoutParams lp = floatBarLp;
            if (wmView != null && lp != null) {
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                lp.alpha = 0f;
                // The WindowManager is taken from the bar's own context.
                Object ws = wmView.getContext().getSystemService(Context.WINDOW_SERVICE);
                WindowManager wm = (ws instanceof WindowManager) ? (WindowManager) ws : null;
                if (wm != null) wm.updateViewLayout(wmView, lp);
            }
            SLog.i("SideDock: 开关打开 → 悬浮条再次隐藏");
        } catch (Throwable t) { SLog.e("SideDock: applyBlock 悬浮条失败", t); }
        try {
            Rt.callLoose(gmmInst, "unregisterRegionInputEvent", new Object[]{gmmObs});
            SLog.i("SideDock: 开关打开 → 注销侧边栏手势区");
        } catch (Throwable t) { SLog.e("SideDock: applyBlock 注销手势区失败", t); }
    }
    private static void restoreSwipe() {
        try {
            View wmView = floatBarView;
            WindowManager.LayoutParams lp = floatBarLp;
            if (wmView != null && lp != null) {
                // Puts back the flags and alpha saved when the bar was first recorded, which
                // undoes NOT_TOUCHABLE and alpha 0.
                lp.flags = floatBarFlags;
                lp.alpha = floatBarAlpha;
                Object ws = wmView.getContext().getSystemService(Context.WINDOW_SERVICE);
                WindowManager wm = (ws instanceof WindowManager) ? (WindowManager) ws : null;
                if (wm != null) wm.updateViewLayout(wmView, lp);
                SLog.i("SideDock: 已还原侧边栏悬浮条（可见/可触摸）");
            }
        } catch (Throwable t) { SLog.e("SideDock: 还原悬浮条失败", t); }
        try {
            // Calls the static, parameterless m of InputUtils through the sidebar's loader. This
            // only runs when swiping is allowed, so the region hooks let the resulting
            // registration through.
            Class<?> iu = Class.forName("com.oplus.smartsidebar.utils.InputUtils", false, clRef);
            Method mm = iu.getDeclaredMethod("m");   // 侧边栏的手势区注册方法（无参）
            mm.setAccessible(true); mm.invoke(null);
            SLog.i("SideDock: 已重新注册侧边栏手势区（可滑动呼出）");
        } catch (Throwable t) { SLog.e("SideDock: 重新注册手势区失败", t); }
    }

    private static final void grab(Object o, Class<?> ud) {
        // Keeps only the first instance. isInstance also accepts subclasses of the panel class.
        if (o == null || panel != null) return; if (!ud.isInstance(o)) return;
        panel = o; SLog.i("SideDock: 已捕获面板实例 " + o.getClass().getName());
        View v = o instanceof View ? (View) o : null;
        Context c = (v != null) ? v.getContext() : null;
        // Falls back to the application context when the object is not a View or its context is
        // null.
        if (c == null) c = appCtx();
        if (c != null) { ctx = c; SLog.i("SideDock: 已拿到侧边栏 Context pkg=" + c.getPackageName()); register(); }
        else SLog.i("SideDock: 拿不到 Context，广播未注册");
    }

    /** 注册动态广播：呼出中转站 / 启动工具 / 同步开关 */
    private static final void register() {
        // Needs a context. After a successful registration, every later call from grab or the
        // window hook returns here.
        if (ctx == null || rxDone) return;
        try {
            BroadcastReceiver r = new BroadcastReceiver() {
                @Override public void onReceive(Context c, Intent in) {
                    final String a = in != null ? in.getAction() : null;
                    // The "alias" extra selects which tool runTool starts.
                    if (ACTION_TOOLRUN.equals(a)) {
                        String alias = in.getStringExtra("alias");
                        SLog.i("SideDock: 收到工具启动请求 alias=" + alias);
                        runTool(alias);
                        return;
                    }
                    if (ACTION_GATE.equals(a)) {
                        // After syncing, keeps polling only while something may need reapplying,
                        // using the same test the watcher uses to stop.
                        SLog.i("SideDock: 收到开关同步"); syncGateOnce();
                        if (swipeAllowed() || (!applied && floatBarView == null)) stopRestoreWatch(); else startRestoreWatch();
                        return;
                    }
                    // Any other action, ACTION included, opens the transfer panel.
                    SLog.i("SideDock: 收到广播，准备呼出中转站"); fire("broadcast");
                }
            };
            IntentFilter f = new IntentFilter(ACTION);
            f.addAction(ACTION_TOOLRUN);
            f.addAction(ACTION_GATE);
            // 反射调用带 flags 的 registerReceiver；不抛异常即已注册（返回的是粘性广播，这里总是 null）
            boolean ok;
            try {
                // Uses the three-argument registerReceiver with RECEIVER_EXPORTED so broadcasts
                // from other apps can arrive. If it throws, rxDone stays false and later calls
                // retry.
                Context.class
                    .getMethod("registerReceiver", BroadcastReceiver.class, IntentFilter.class, int.class)
                    .invoke(ctx, r, f, Context.RECEIVER_EXPORTED);
                ok = true;
            } catch (Throwable t) { ok = false; }
            rxDone = ok;
            if (ok) SLog.i("SideDock: 广播已注册 action=" + ACTION);
            else SLog.r("SideDock", "SideDock: 广播未注册（进程内无 IActivityManager，属正常）", 5000L);
        } catch (Throwable t) { SLog.e("SideDock: 注册广播失败", t); }
    }

    private static void runTool(final String alias) {
        // A null or empty alias does nothing.
        if (alias == null || alias.length() == 0) return;
        try {
            ClassLoader cl = clRef;
            Class<?> bean = Class.forName(CLS_ENTRY_BEAN, false, cl);
            Method aliasGetter = bean.getMethod("getAlias");
            // 枚举侧边栏工具 bean 列表，按 alias 找到目标
            Object target = null;
            // Takes the first bean whose getAlias equals the alias. Beans whose getter throws are
            // skipped. An empty list ends in the not-found log.
            for (Object b : toolBeans()) {
                try { if (alias.equals(aliasGetter.invoke(b))) { target = b; break; } } catch (Throwable ignore) {}
            }
            if (target == null) { SLog.i("SideDock: TOOLRUN 找不到 alias=" + alias); return; }
            Class<?> rout = Class.forName(CLS_ROUTE, false, cl);
            // getMethod only finds a public startSysTool whose single parameter is exactly the
            // bean class. It is invoked statically.
            Method sst = rout.getMethod("startSysTool", bean);
            sst.setAccessible(true);
            sst.invoke(null, target);
            SLog.i("SideDock: TOOLRUN 已启动 alias=" + alias);
        } catch (Throwable t) { SLog.e("SideDock: TOOLRUN 失败 alias=" + alias, t); }
    }

    /**
     * Never returns null. It returns an empty list when there is no active helper instance, when
     * the result is not a List, or when any reflective step throws.
     */
    private static List<?> toolBeans() {
        try {
            Class<?> helper = Class.forName(CLS_ENTRY_HELPER, false, clRef);
            Object h = helper.getMethod("getActiveInstance").invoke(null);
            if (h == null) return Collections.emptyList();
            Object list = helper.getMethod("getAllAppListForTool").invoke(h);
            return (list instanceof List) ? (List<?>) list : Collections.emptyList();
        } catch (Throwable t) { return Collections.emptyList(); }
    }

    /** 主线程调用 toShowTransferPanelOrDialog(true)；700ms 后检查，未显示则重试，仍失败则改走展开面板 */
    public static final void fire(final String from) {
        // Snapshots both statics so every posted step uses the same panel and method.
        final Object p = panel; final Method m = show;
        if (p == null || m == null) {
            SLog.i("SideDock: 面板实例/方法缺失 from=" + from
                + " panel=" + (p != null) + " m=" + (m != null));
            return;
        }
        // Timeline on this main-looper handler: the show runs at once, at 700 ms a visibility
        // check retries if needed, and at 1400 ms a second check falls back to legacyFire.
        final Handler h = new Handler(Looper.getMainLooper());
        Runnable primary = new Runnable() { @Override public void run() {
            invokeNativeShowBody(from, m, p);
        }};
        h.post(primary);
        h.postDelayed(new Runnable() { @Override public void run() {
            fireNativeWithRetryBody(p, h, m, from);
        }}, 700);
    }

    private static void invokeNativeShowBody(String from, Method m, Object p) {
        // selfShow covers only this synchronous call on the main thread. If the call reaches the
        // swipe-block hook on the same thread, that hook lets it pass.
        selfShow = true;
        try { m.invoke(p, Boolean.TRUE); }
        catch (Throwable t) { SLog.e("SideDock: 原生呼出失败", t); }
        selfShow = false;
        SLog.i("SideDock: 已原生呼出中转站 from=" + from);
    }

    private static void fireNativeWithRetryBody(final Object p, final Handler h, final Method m, final String from) {
        // panelShown is false for a non-View panel, so such a panel always goes through the retry
        // and the fallback.
        if (panelShown(p)) {
            SLog.i("SideDock: 原生呼出成功（保持原生布局）");
            return;
        }
        SLog.i("SideDock: 首次原生呼出未生效 → 重试一次");
        selfShow = true;
        try { m.invoke(p, Boolean.TRUE); }
        catch (Throwable t) { SLog.e("SideDock: 重试原生呼出失败", t); }
        selfShow = false;
        h.postDelayed(new Runnable() { @Override public void run() {
            retryFireOrLegacyBody(p, m, h, from);
        }}, 700);
    }

    private static void retryFireOrLegacyBody(Object p, Method m, Handler h, String from) {
        if (panelShown(p)) {
            SLog.i("SideDock: 重试成功（保持原生布局）");
            return;
        }
        SLog.i("SideDock: 重试仍未生效 → 退回展开+切页");
        legacyFire(p, m, h, from);
    }

    /** 展开完整面板；展开回调（或无回调时延时）后再调用 toShowTransferPanelOrDialog(true) */
    private static void legacyFire(final Object p, final Method m, final Handler h, final String from) {
        // A one-element array lets the lambda and the posted runnables share the proxy created
        // inside the try.
        final Object[] cb = new Object[1];
        try {
            Class<?> cbCls = Class.forName("ld.a", false, clRef);
            // The proxy implements ld.a from the sidebar's loader. Any call to a method named
            // invoke schedules the quiet show 200 ms later, and every call returns null.
            cb[0] = Proxy.newProxyInstance(cbCls.getClassLoader(), new Class<?>[]{cbCls},
                (proxy, method, args) -> {
                    if ("invoke".equals(method.getName())) {
                        h.postDelayed(new Runnable() { @Override public void run() {
                            invokeShowQuietlyBody(m, p);
                        }}, 200);
                    }
                    return null;
                });
        } catch (Throwable t) {
            SLog.i("SideDock: 拿不到展开回调接口，改用延时 (" + t + ")");
        }
        final Object mainView = main;
        final Method expand = showPanel;
        // Expansion is requested only when both the main view and the expand method were captured.
        if (mainView != null && expand != null) {
            h.post(new Runnable() { @Override public void run() {
                invokeExpandPanelBody(from, cb, expand, mainView);
            }});
        }
        // When the callback could not be built or expansion could not be requested, the transfer
        // panel is still requested on a 700 ms timer.
        if (cb[0] == null || mainView == null || expand == null) {
            h.postDelayed(new Runnable() { @Override public void run() {
                invokeTransferPanelBody(from, m, p);
            }}, 700);
        }
    }

    private static void invokeShowQuietlyBody(Method m, Object p) {
        // Errors are dropped because this is the last attempt, made after the expansion callback.
        try { m.invoke(p, Boolean.TRUE); } catch (Throwable ignore) {}
    }

    private static void invokeExpandPanelBody(String from, Object[] cb, Method expand, Object mainView) {
        selfShow = true;
        try {
            // Argument count, order and types must match the static $default signature exactly, or
            // invoke throws and the error is logged. cb[0] may be null here.
            expand.invoke(null, new Object[]{mainView, Boolean.TRUE, null, Boolean.TRUE, 0L, cb[0], 0, null});
        } catch (Throwable t) { SLog.e("SideDock: 展开面板失败", t); }
        selfShow = false;
        SLog.i("SideDock: 已请求展开面板 from=" + from + " cb=" + (cb[0] != null));
    }

    private static void invokeTransferPanelBody(String from, Method m, Object p) {
        try { m.invoke(p, Boolean.TRUE); }
        catch (Throwable t) { SLog.e("SideDock: 调用 toShowTransferPanelOrDialog 失败", t); }
        SLog.i("SideDock: 已调用 toShowTransferPanelOrDialog(true) from=" + from);
    }

    private static final boolean panelShown(Object p) {
        try {
            View v = (p instanceof View) ? (View) p : null;
            // isShown is false when the view or any ancestor is not visible or the view is not
            // attached.
            return v != null && v.isShown();
        } catch (Throwable t) { return false; }
    }

    private static final Context appCtx() {
        try {
            // currentApplication is tried first. If it gives no Context, getApplication is called
            // on the current ActivityThread. Any failure, including a null thread, returns null.
            Class<?> at = Class.forName("android.app.ActivityThread"); Object th = at.getMethod("currentActivityThread").invoke(null); Object app = at.getMethod("currentApplication").invoke(null);
            Context result = (app instanceof Context) ? (Context) app : null;
            if (result == null) {
                app = at.getMethod("getApplication").invoke(th);
                result = (app instanceof Context) ? (Context) app : null;
            }
            return result;
        } catch (Throwable t) { return null; }
    }

    /** 直接向翻译应用发意图 */
    private static void fallbackTrans(Context context, String kind, String pkg) {
        if (pkg == null) return;
        try {
            if ("translation".equals(kind)) {
                Intent intent = new Intent("coloros.intent.action.TRANSLATION.COMPASS");
                intent.setPackage(pkg);
                intent.putExtra("extra_from_package", "com.coloros.smartsidebar");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent("oplus.intent.action.GLOBAL_TRANSLATION");
                intent.setPackage(pkg);
                intent.putExtra("extra_from_package", "com.coloros.smartsidebar");
                context.startForegroundService(intent);
            }
            SLog.i("SideDock: 兜底发意图 " + kind + " pkg=" + pkg);
        } catch (Throwable t) { SLog.e("SideDock: 兜底发意图失败 " + kind, t); }
    }

    /** 返回第一个已安装的翻译应用包名，都未安装时返回 null */
    private static String transPkg(Context context) {
        String[] pkgs = {"com.oplus.translate", "com.coloros.translate", "com.coloros.ocrscanner"};
        for (String pkg : pkgs) {
            try {
                context.getPackageManager().getApplicationInfo(pkg, 0);
                return pkg;
            } catch (Throwable ignore) {}
        }
        return null;
    }

    /**
     * A one-line summary of the captured panel, method, context and receiver state for logging.
     */
    public static final String state() {
        return "panel=" + (panel != null) + " method=" + (show != null) + " ctx=" + (ctx != null) + " rx=" + rxDone;
    }
}
