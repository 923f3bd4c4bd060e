/*
 * Hooks window-manager methods in the system server so that a base app window in a small-window
 * task starts at the top of its task. The frame is lifted by about the status-bar height, the
 * insets report a status bar over the lifted strip, and the surface position and bottom frame
 * height are adjusted to match. install looks up the classes and registers the hooks once.
 * onSetFrames decides the lift and stores it per window in recByWin; the insets hooks (through
 * patchInsets) and the surface hook read that record and act only once appliedFrame shows the
 * lifted frame is in effect. Going fullscreen drops the record and undoes the lift, while the
 * bottom-height hook keeps its own set of task ids in bottomZeroed.
 */
package com.calrira.wiz;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Flyme 小窗：在 setFrames 中把小窗 frame 上移状态栏高度，并在 insets 中补 statusBars，
 * 使窗口内容贴顶；同时把小窗底部高度置 0。
 */
public final class FlymeWin {

    public static final FlymeWin INSTANCE = new FlymeWin();

    /**
     * Top margin in dp that stays uncovered when keepDots is true. The lift becomes status-bar
     * height minus dp(12), e.g. 100 − 36 = 64 px at density 3.
     */
    private static final int KEEP_TOP_DP = 12;
    /**
     * Density dp uses when the system context or its display metrics can't be read.
     */
    private static final float FALLBACK_DENSITY = 3f;

    /**
     * One lift. bounds is the task rectangle when the lift was taken and shifted is the frame
     * after lifting. nativeHeight is the full status-bar height, used as the height of the patched
     * status-bar source, so it is larger than the lift by the kept margin.
     */
    public static final class Rec {
        private final Rect bounds;
        private final Rect shifted;
        private final int nativeHeight;
        public Rec(Rect bounds, Rect shifted, int nativeHeight) {
            this.bounds = bounds;
            this.shifted = shifted;
            this.nativeHeight = nativeHeight;
        }
        public final Rect getBounds() { return bounds; }
        public final int getNative() { return nativeHeight; }
        /**
         * Lift in pixels, positive when the frame sits above the task top; bounds.top 200 and
         * shifted.top 136 give 64.
         */
        public final int getShift() { return bounds.top - shifted.top; }
        public final Rect getShifted() { return shifted; }
    }

    /**
     * Lifts keyed by WindowState object. Weak keys let an entry go once its window is collected,
     * and the synchronized wrapper covers hooks running on different threads. onSetFrames clears
     * the whole map when the feature is off.
     */
    private static final Map<Object, Rec> recByWin =
            Collections.synchronizedMap(new WeakHashMap<Object, Rec>());

    /**
     * Ids of tasks whose bottom frame height was zeroed while they were normal small tasks, so the
     * zeroing can carry on into zoom states 2, 3 and 4.
     */
    private static final ConcurrentHashMap.KeySetView<Integer, Boolean> bottomZeroed =
            ConcurrentHashMap.newKeySet();

    /**
     * Set on the first install call; later calls return at once.
     */
    private static volatile boolean installed;
    /**
     * WindowState class that statusBarHOf uses to find getInsetsState; null until install runs.
     */
    private static volatile Class<?> wsCls;

    /**
     * Last real display size and the uptime it was read at; screen() reuses it for one second.
     */
    private static volatile int scrW, scrH;
    private static volatile long scrAt;
    /**
     * Status-bar height in px; 0 means not yet read.
     */
    private static volatile int statusBarPx;

    private FlymeWin() {}

    /** 拷贝 ClientWindowFrames。 */
    private static Object copyFrames(Object orig) {
        // Builds the copy through the class's own copy constructor, so the hooked call gets an
        // edited copy and the caller's object is unchanged. Any failure gives null, and callers
        // then leave the argument as it was.
        try {
            Constructor<?> cs = orig.getClass().getDeclaredConstructor(orig.getClass());
            cs.setAccessible(true);
            return cs.newInstance(orig);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 拷贝 InsetsState：优先 (InsetsState, boolean) 构造，其次拷贝构造。 */
    private static Object copyState(Object orig) {
        // Scans the declared constructors twice: first for (same class, boolean), called with
        // true, then for a one-argument copy constructor. Returns null if neither exists or
        // construction throws, and patchInsets then edits the original state.
        try {
            Class<?> cls = orig.getClass();
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 2 && Intrinsics.areEqual(p[0], cls) && Intrinsics.areEqual(p[1], boolean.class)) {
                    c.setAccessible(true);
                    return c.newInstance(orig, Boolean.TRUE);
                }
            }
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 1 && Intrinsics.areEqual(p[0], cls)) {
                    c.setAccessible(true);
                    return c.newInstance(orig);
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * wsCls is set before any hook is registered because statusBarHOf needs it. Each hook method
     * catches its own errors, so a missing target only skips that hook.
     */
    public static void install(ClassLoader cl) {
        if (installed) return;
        installed = true;
        wsCls = Rt.cls(cl, "com.android.server.wm.WindowState");

        hookGetInsetsState(cl);
        hookOtherInsetsPaths(cl);
        hookFlexibleWindow(cl);
        hookFlexibleBottomHeight(cl);
        hookSetFrames(cl);
        hookUpdateSurfacePosition(cl);
    }

    private static void hookSetFrames(ClassLoader cl) {
        // Hooks every declared setFrames whose first parameter type name ends in
        // ClientWindowFrames. onSetFrames runs before the original, so it can swap in an edited
        // first argument; the logged count shows how many overloads matched.
        try {
            Class<?> ws = Rt.cls(cl, "com.android.server.wm.WindowState");
            int n = 0;
            if (ws != null) {
                for (Method m : ws.getDeclaredMethods()) {
                    if (!Intrinsics.areEqual(m.getName(), "setFrames")) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 0 || !p[0].getName().endsWith("ClientWindowFrames")) continue;
                    final Method fm = m;
                    XBridge.hookMethod(fm, XMH.Companion.before(param -> {
                        onSetFrames(param);
                        return Unit.INSTANCE;
                    }));
                    n++;
                }
            }
            SLog.i("FlymeWin: setFrames 挂钩数=" + n);
        } catch (Throwable t) {
            SLog.e("FlymeWin: 挂 setFrames 失败", t);
        }
    }

    /**
     * setFrames：小窗时把 frame 顶部上移（状态栏高度减保留距离），并记录 rec；
     * 全屏时撤掉上移。
     */
    private static void onSetFrames(XMP pm) {
        // With the feature off, every record is dropped, so the insets and surface hooks, which
        // need a record, stop adjusting.
        if (!Cfg.flymeWin()) {
            if (!recByWin.isEmpty()) { recByWin.clear(); }
            return;
        }
        Object ws = pm.thisObject;
        // Only base app windows (see isBaseAppWindow) that have a task with readable bounds are
        // handled.
        if (ws == null || !isBaseAppWindow(ws)) return;
        Object task = taskOf(ws);
        if (task == null) return;
        Rect tb = boundsOf(task);
        if (tb == null) return;

        // args[0] is the incoming frames object. It is replaced by a copy and never edited in
        // place.
        Object nf = ArraysKt.getOrNull(pm.args, 0);
        if (nf == null) return;

        // 全屏：撤掉记录并还原上移过的 frame
        if (fullscreenState(task)) {
            // zoom, fr and hasRec only feed the log line; restoreFullscreenFrame does the work.
            Rect fr = rectField(nf, "frame");
            Integer zoom = zoomStateOf(task);
            boolean hasRec = recByWin.get(ws) != null;
            SLog.r("FlymeWin-full", "setFrames full z=" + zoom + " tb=" + tb
                    + " fr=" + fr + " rec=" + hasRec, 500L);
            restoreFullscreenFrame(ws, task, tb, nf, pm);
            return;
        }

        // A task that is neither fullscreen nor clearly smaller than the screen is skipped, and
        // any existing record is kept.
        if (!smallBounds(task)) return;
        Rect ct = rectField(nf, "frame");
        if (ct == null) return;

        // Status-bar height from the window's own insets, accepted only below a third of the task
        // height. A 900 px tall task caps it under 300 px; otherwise the system dimension is used.
        int shift0 = statusBarHOf(ws, tb.height() / 3);
        int tid = Win.Companion.taskId(task);
        int keep = keepDots() ? dp(KEEP_TOP_DP) : 0;
        // native0 is the actual lift. With shift0 100 and keep 36 it is 64.
        int native0 = shift0 - keep;
        // When the kept margin uses up the whole height, nothing is lifted and any old record is
        // dropped.
        if (native0 <= 0) { recByWin.remove(ws); return; }

        // 系统给出的 frame：左右下沿与任务边界一致，顶部在状态栏高度范围内
        boolean myEcho = ct.left == tb.left
                && ct.right == tb.right
                && ct.bottom == tb.bottom
                && ct.top >= tb.top - shift0
                && ct.top <= tb.top + shift0;
        // Example: tb (0,200,800,1000) with shift0 100. Any frame with the same left, right and
        // bottom and a top from 100 to 300 matches, which includes a frame already lifted on an
        // earlier call.
        if (myEcho) {
            Rect bounds0 = new Rect(tb);
            Rect shifted0 = new Rect(ct.left, ct.top, ct.right, ct.bottom);
            // The target is measured from the task top, not from the incoming top, so repeated
            // calls reach the same value instead of lifting again.
            shifted0.top = bounds0.top - native0;
            // The argument is copied and replaced only when the frame is not already at the
            // target. The record is refreshed either way.
            if (ct.top != shifted0.top) {
                Object f = copyFrames(nf);
                if (f == null) return;
                Rect frf = rectField(f, "frame");
                if (frf == null) return;
                frf.top = shifted0.top;
                // Parent, display and attached frames are raised to the new top if they start
                // below it, so none starts lower than the frame; frames that are already higher
                // are kept.
                String[] names = {"parentFrame", "displayFrame", "attachedFrame"};
                for (String n : names) {
                    Rect r = rectField(f, n);
                    if (r != null && r.top > shifted0.top) r.top = shifted0.top;
                }
                pm.args[0] = f;
                SLog.r("FlymeWin-frame", "FlymeWin: frame shift tid="
                        + tid + " native=" + shift0 + " keep=" + keep
                        + " top=" + ct.top + "->" + shifted0.top, 1000L);
            }
            // Stores shift0, the full status-bar height, as the native height rather than the
            // lift.
            recByWin.put(ws, new Rec(bounds0, shifted0, shift0));
            return;
        }

        // 已有记录但 frame 被系统重置：按记录的位移重新上移
        Rec rec = recByWin.get(ws);
        // A frame whose edges no longer match the task is re-lifted only for a small task whose
        // zoom state is not 2, 3 or 4.
        if (rec != null && normalTask(task)) {
            int SHIFT = rec.getShift();
            // Re-lifts when the top is more than dp(2) below the lifted position. tb.top 200,
            // shift 64 and dp(2) 6 give a threshold of 142, so a top of 180 becomes 116. The shift
            // is subtracted from the incoming top, not from the task top.
            if (ct.top > tb.top - SHIFT + dp(2)) {
                Object f = copyFrames(nf);
                if (f == null) return;
                Rect frf = rectField(f, "frame");
                if (frf == null) return;
                frf.top = frf.top - SHIFT;
                String[] names = {"parentFrame", "displayFrame", "attachedFrame"};
                for (String n : names) {
                    Rect r = rectField(f, n);
                    if (r != null && r.top > frf.top) r.top = frf.top;
                }
                pm.args[0] = f;
                // The new record holds this re-lifted frame, so the exact comparisons in
                // patchInsets and the surface hook use it.
                recByWin.put(ws, new Rec(new Rect(tb), new Rect(frf), shift0));
                SLog.r("FlymeWin-frame", "FlymeWin: frame shift(transition) tid="
                        + tid + " top=" + ct.top + "->" + frf.top, 1000L);
                return;
            }
            // 已处于上移位置，刷新记录
            recByWin.put(ws, new Rec(new Rect(tb), new Rect(ct), shift0));
        }
    }

    private static void hookFlexibleWindow(ClassLoader cl) {
        // After the two-argument adjustInsetsStateForFlexibleWindowIfNeed returns, its result goes
        // through patchInsets with argument 1 as the window. A null from patchInsets keeps the
        // original result.
        try {
            Class<?> fc = Rt.cls(cl, "com.android.server.wm.WindowStateExtImpl");
            Method fm = fc != null ? Rt.methodByName(fc, "adjustInsetsStateForFlexibleWindowIfNeed", 2) : null;
            if (fm != null) {
                XBridge.hookMethod(fm, XMH.Companion.after(pm -> {
                    Object r = pm.result;
                    Object o = patchInsets(r, ArraysKt.getOrNull(pm.args, 1));
                    if (o != null && o != pm.result) pm.result = o;
                    return Unit.INSTANCE;
                }));
                SLog.i("FlymeWin: adjustInsetsStateForFlexibleWindowIfNeed 已挂钩");
            } else {
                SLog.i("FlymeWin: 未找到 adjustInsetsStateForFlexibleWindowIfNeed");
            }
        } catch (Throwable t) {
            SLog.e("FlymeWin: 挂灵活窗口 insets 失败", t);
        }
    }

    private static void hookFlexibleBottomHeight(ClassLoader cl) {
        // Runs after getFlexibleTaskBottomFrameHeight and may replace a positive result with 0.
        // The single argument is used as the task, and ids of 0 or less are ignored.
        try {
            Class<?> fc = Rt.cls(cl, "com.android.server.wm.FlexibleTaskController");
            Method fm = fc != null ? Rt.methodByName(fc, "getFlexibleTaskBottomFrameHeight", 1) : null;
            if (fm != null) {
                XBridge.hookMethod(fm, XMH.Companion.after(pm -> {
                    Object arg = ArraysKt.getOrNull(pm.args, 0);
                    if (arg == null) return Unit.INSTANCE;
                    int tid = Win.Companion.taskId(arg);
                    if (tid <= 0) return Unit.INSTANCE;
                    // Turning off either setting forgets the task, so it can't be carried later.
                    if (!Cfg.flymeWin() || !Cfg.handBar()) {
                        bottomZeroed.remove(tid);
                        return Unit.INSTANCE;
                    }
                    int zoomState = Win.Companion.zoomState(arg);
                    // A normal small task is remembered. Any other task is forgotten unless its
                    // zoom state is 2, 3 or 4, which keeps a remembered id for carrying.
                    int tied = normalTask(arg) ? tid : -1;

                    if (tied != -1) bottomZeroed.add(tied);
                    else if (zoomState != 2 && zoomState != 3 && zoomState != 4) bottomZeroed.remove(tid);

                    // 之前置零过的任务进入 zoomState 2/3/4 时继续置零
                    boolean carry = (zoomState == 2 || zoomState == 3 || zoomState == 4)
                            && bottomZeroed.contains(tid);
                    // Neither normal nor carried, so the height is left alone. A task zeroed while
                    // normal and then moved to zoom state 3 keeps getting 0; a task first seen in
                    // zoom state 3 does not.
                    if (tied == -1 && !carry) return Unit.INSTANCE;

                    // A non-numeric result counts as 0 and is left as is; only positive heights
                    // are replaced.
                    Number n = pm.result instanceof Number ? (Number) pm.result : null;
                    int h = n != null ? n.intValue() : 0;
                    if (h > 0) {
                        pm.result = 0;
                        SLog.r("FlymeWin-bot", "FlymeWin: bottom " + h + "->0 tid=" + tid + " z=" + zoomState + " carry=" + carry, 800L);
                    }
                    return Unit.INSTANCE;
                }));
                SLog.i("FlymeWin: getFlexibleTaskBottomFrameHeight 已挂钩");
            } else {
                SLog.i("FlymeWin: 未找到 getFlexibleTaskBottomFrameHeight");
            }
        } catch (Throwable t) {
            SLog.e("FlymeWin: 挂底部高度失败", t);
        }
    }

    /** 小窗 frame 已上移时，把 surface 位置补回上移量。 */
    private static void hookUpdateSurfacePosition(ClassLoader cl) {
        // Runs after updateSurfacePosition and may rewrite the y of its Point argument in place.
        // frameTask limits this to base app windows whose task has small bounds.
        try {
            Class<?> fc = Rt.cls(cl, "com.android.server.wm.FlexibleTaskController");
            if (fc != null) {
                Method fm = Rt.methodByName(fc, "updateSurfacePosition", 2);
                if (fm != null) {
                    XBridge.hookMethod(fm, XMH.Companion.after(pm -> {
                        if (!Cfg.flymeWin()) return Unit.INSTANCE;
                        Object win = ArraysKt.getOrNull(pm.args, 0);
                        if (win == null) return Unit.INSTANCE;
                        Object ptArg = ArraysKt.getOrNull(pm.args, 1);
                        Point pt = ptArg instanceof Point ? (Point) ptArg : null;
                        if (pt == null) return Unit.INSTANCE;
                        Object task = frameTask(win);
                        if (task == null) return Unit.INSTANCE;
                        boolean full = fullscreenState(task);
                        // Fullscreen tasks are never adjusted; the branch below only logs.
                        int y = pt.y;
                        if (full) {
                            if (y != 0 || recByWin.get(win) != null) {
                                int py = pt.y;
                                Rect tb = boundsOf(task);
                                Rect fr = appliedFrame(win);
                                boolean hasRec = recByWin.get(win) != null;
                                SLog.r("FlymeWin-full", "surface full pt=" + py + " tb=" + tb
                                        + " frame=" + fr + " rec=" + hasRec, 500L);
                            }
                            return Unit.INSTANCE;
                        }
                        // Only a y of 0 is corrected; any other value is kept.
                        if (y != 0) return Unit.INSTANCE;
                        Rec rec = recByWin.get(win);
                        if (rec == null) return Unit.INSTANCE;
                        Rect tb = boundsOf(task);
                        if (tb == null) return Unit.INSTANCE;
                        Rect fr = appliedFrame(win);
                        if (fr == null) return Unit.INSTANCE;
                        // The correction applies only while the applied frame exactly equals the
                        // recorded lifted frame.
                        if (!fr.equals(rec.getShifted())) return Unit.INSTANCE;
                        // Example: shifted.top 136 and tb.top 200 give dy −64, which moves the
                        // surface up by the lift.
                        int dy = rec.getShifted().top - tb.top;
                        if (dy == 0) return Unit.INSTANCE;
                        pt.y = dy;
                        int tid = Win.Companion.taskId(task);
                        SLog.r("FlymeWin-pos", "FlymeWin: restore surface y=" + dy
                                + " frame=" + rec.getShifted().top + " tb=" + tb.top + " tid=" + tid, 300L);
                        return Unit.INSTANCE;
                    }));
                    SLog.i("FlymeWin: FlexibleTaskController.updateSurfacePosition 已挂钩(补位置)");
                }
            }
        } catch (Throwable t) {
            SLog.e("FlymeWin: 挂补位置失败", t);
        }
    }

    /** 返回改写后的 InsetsState（优先改副本）；无改动返回 null。 */
    private static Object patchInsets(Object st, Object oWin) {
        // Returns null for no change, and the callers then keep the original result. It also
        // returns null when the feature is off, when the window is not a base app window, or while
        // statusBarHOf is reading.
        if (!Cfg.flymeWin()) return null;
        Object win = oWin;
        if (win == null || !isBaseAppWindow(win)) return null;
        // statusBarHOf 自己读取 insets 时不改写
        if (Boolean.TRUE.equals(reading.get())) return null;

        // A record exists only after onSetFrames has lifted this window.
        Rec rec = recByWin.get(win);
        if (rec == null) return null;
        Object task = taskOf(win);
        if (task == null) return null;
        Rect tb = boundsOf(task);
        if (tb == null) return null;

        // 全屏不改写，只记录
        if (fullscreenState(task)) {
            if (recByWin.get(win) != null) {
                Rect shifted = appliedFrame(win);
                Rect sb = statusBarFrame(st);
                SLog.r("FlymeWin-full", "insets full tb=" + tb
                        + " frame=" + shifted + " sb=" + sb, 500L);
            }
            return null;
        }

        // 仅在 frame 确已被 setFrames 抬起时才覆写 insets。
        Rect fr = appliedFrame(win);
        // equals compares all four edges, so any frame that differs from the recorded one leaves
        // the insets untouched.
        if (fr == null || !fr.equals(rec.getShifted())) {
            int frTop = fr != null ? fr.top : -1;
            SLog.r("FlymeWin-miss", "FlymeWin: frame not applied actual="
                    + frTop + " want=" + rec.getShifted().top + " tb=" + tb.top, 800L);
            return null;
        }
        if (st == null) return null;

        Rect disp = rec.getShifted();
        // If copying fails, st itself is edited. The callers then get the same object back and
        // keep the result reference, but the edits are already in it.
        Object copied = copyState(st);
        if (copied != null) st = copied;
        List<Object> sources = sources(st);
        boolean fixed = false;
        boolean removedAny = false;
        // sources returns a list built before this loop, so removing sources from st does not
        // change what is iterated.
        for (Object src : sources) {
            int type = typeOf(src);
            if (type == WindowInsets.Type.statusBars()) {
                // With shifted (0,136,800,1000) and native height 100, the source frame is
                // (0,136,800,236). It covers the 64 px lift plus the 36 px kept margin.
                Rect sbf = new Rect(disp.left, disp.top, disp.right, disp.top + rec.getNative());
                callRect(src, "setFrame", new Rect(sbf));
                callRect(src, "setVisibleFrame", new Rect(sbf));
                try { Rt.callLoose(src, "setVisible", new Object[]{Boolean.TRUE}); } catch (Throwable ig) { /* setVisible 不存在也接受 setFrame */ }
                fixed = true;
            } else if (type == WindowInsets.Type.displayCutout()) {
                // Display-cutout sources are removed from the state.
                if (removeSource(st, src)) removedAny = true;
            }
        }
        // Without a status-bar source, the copy is still returned if a cutout source was removed;
        // otherwise null.
        if (!fixed) {
            return removedAny ? st : null;
        }

        // The display frame becomes the lifted frame, so it starts at the same top as the patched
        // status-bar source.
        callRect(st, "setDisplayFrame", disp);

        int tbH = rec.getBounds().top;
        int sh = disp.top;
        int shift = rec.getShift();
        int nh = rec.getNative();
        SLog.r("FlymeWin-top", "FlymeWin: top tb=" + tbH
                + " frame=" + sh + " shift=" + shift + " native=" + nh, 500L);
        return st;
    }

    /** InsetsState 中 statusBars 源的 frame。 */
    private static Rect statusBarFrame(Object st) {
        // Used only for logging. It reads the first statusBars source and returns null if that
        // source's frame is not a Rect.
        if (st == null) return null;
        for (Object src : sources(st)) {
            if (typeOf(src) != WindowInsets.Type.statusBars()) continue;
            Object r;
            try {
                r = Rt.callNoArg(src, "getFrame");
            } catch (Throwable ignored) {
                r = null;
            }
            return r instanceof Rect ? (Rect) r : null;
        }
        return null;
    }

    /** InsetsState 的全部 InsetsSource。 */
    private static List<Object> sources(Object st) {
        // Reads sourceSize and sourceAt(i) by reflection. A non-numeric size gives an empty list,
        // and null entries are skipped, so the list can be shorter than the size.
        Object size;
        try {
            size = Rt.callNoArg(st, "sourceSize");
        } catch (Throwable ignored) {
            size = null;
        }
        if (!(size instanceof Number)) return Collections.emptyList();
        int n = ((Number) size).intValue();
        List<Object> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Object src;
            try {
                src = Rt.callLoose(st, "sourceAt", new Object[]{i});
            } catch (Throwable ignored) {
                src = null;
            }
            if (src != null) list.add(src);
        }
        return list;
    }

    /** 从 InsetsState 中移除一个源（按 id 或按对象）。 */
    private static boolean removeSource(Object st, Object src) {
        // Uses the first declared one-argument removeSource that fits: an int overload called with
        // the source's getId value, or an overload whose parameter type accepts the source object.
        // Returns false if none fits or a call throws.
        try {
            Object rawId;
            try {
                rawId = Rt.callNoArg(src, "getId");
            } catch (Throwable ignored) {
                rawId = null;
            }
            Integer id = rawId instanceof Number ? ((Number) rawId).intValue() : null;
            boolean removed = false;
            for (Method m : st.getClass().getDeclaredMethods()) {
                if (!Intrinsics.areEqual(m.getName(), "removeSource") || m.getParameterTypes().length != 1) continue;
                m.setAccessible(true);
                Class<?> p = m.getParameterTypes()[0];
                if (Intrinsics.areEqual(p, int.class)) {
                    if (id == null) continue;
                    m.invoke(st, id);
                } else {
                    if (!p.isInstance(src)) continue;
                    m.invoke(st, src);
                }
                removed = true;
                break;
            }
            return removed;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 读 mWindowFrames.mFrame，即已生效的 frame。 */
    private static Rect appliedFrame(Object win) {
        // Returns null when mWindowFrames is missing or its mFrame is not a Rect. Callers compare
        // the result with Rec.shifted to tell whether a lift is in effect.
        Object wf;
        try {
            wf = Rt.get(win, "mWindowFrames");
        } catch (Throwable ignored) {
            wf = null;
        }
        if (wf == null) return null;
        return rectField(wf, "mFrame");
    }

    /**
     * Without a system context, returns the last cached size or null. A failed or non-positive
     * read returns null and leaves the cache as it was.
     */
    private static Rect screen() {
        long now = SystemClock.uptimeMillis();
        if (scrW > 0 && scrH > 0 && now - scrAt < 1000) return new Rect(0, 0, scrW, scrH);
        Context ctx = Cfg.sysContext();
        if (ctx == null) return scrW > 0 ? new Rect(0, 0, scrW, scrH) : null;
        try {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Point p = new Point();
            wm.getDefaultDisplay().getRealSize(p);
            if (p.x > 0 && p.y > 0) {
                scrW = p.x; scrH = p.y; scrAt = now;
                return new Rect(0, 0, p.x, p.y);
            }
        } catch (Throwable ignored) { /* 待到下次 */ }
        return null;
    }

    /** 取 Task.getBounds()，取不到时读 mBounds。 */
    private static Rect boundsOf(Object task) {
        // Falls back to the mBounds field when getBounds gives null; any non-Rect value yields
        // null.
        Object b;
        try {
            b = Rt.callNoArg(task, "getBounds");
        } catch (Throwable ignored) {
            b = null;
        }
        if (b == null) b = Rt.get(task, "mBounds");
        return b instanceof Rect ? (Rect) b : null;
    }

    /** zoomState 为 0，或任务边界几乎铺满屏，视为全屏。 */
    private static boolean fullscreenState(Object t) {
        // An unreadable zoom state, or any value other than 0, falls through to the size test.
        Integer st = zoomStateOf(t);
        if (st != null && st == 0) return true;
        return fullscreenTask(t);
    }

    /**
     * On a 1080×2400 screen, bounds (0,0,1080,2300) count as fullscreen: left and top are at most
     * 8, width at least 1072, height at least 2240. Without a screen size the answer is false.
     */
    private static boolean fullscreenTask(Object t) {
        Rect b = boundsOf(t);
        if (b == null) return false;
        Rect s = screen();
        if (s == null) return false;
        return b.left <= 8 && b.top <= 8
                && b.width() >= s.width() - 8 && b.height() >= s.height() - 160;
    }

    /**
     * On a 1080×2400 screen, bounds within 8 px of full size in both dimensions are not small.
     * Otherwise one dimension must be more than 80 px short, so 1000×2400 is not small but
     * 999×2400 is.
     */
    private static boolean smallBounds(Object t) {
        if (t == null) return false;
        Rect b = boundsOf(t);
        if (b == null) return false;
        Rect s = screen();
        if (s == null) return false;
        if (b.width() <= 0 || b.height() <= 0) return false;
        if (b.width() >= s.width() - 8 && b.height() >= s.height() - 8) return false;
        return b.width() < s.width() - 80 || b.height() < s.height() - 80;
    }

    /** 基础应用窗口所属的小窗任务，否则 null。 */
    private static Object frameTask(Object win) {
        // Used only by the surface hook.
        if (win == null) return null;
        if (!isBaseAppWindow(win)) return null;
        Object task = taskOf(win);
        if (task == null) return null;
        if (!smallBounds(task)) return null;
        return task;
    }

    private static Integer zoomStateOf(Object t) {
        // Follows getWrapper, getExtImpl, then getFlexibleZoomState or the mFlexibleZoomState
        // field. Any missing step or a non-numeric value gives null.
        if (t == null) return null;
        Object wrap;
        try {
            wrap = Rt.callNoArg(t, "getWrapper");
        } catch (Throwable ignored) {
            wrap = null;
        }
        if (wrap == null) return null;
        Object ext;
        try {
            ext = Rt.callNoArg(wrap, "getExtImpl");
        } catch (Throwable ignored) {
            ext = null;
        }
        if (ext == null) return null;
        Object v;
        try {
            v = Rt.callNoArg(ext, "getFlexibleZoomState");
        } catch (Throwable ignored) {
            v = null;
        }
        if (v == null) {
            try {
                v = Rt.get(ext, "mFlexibleZoomState");
            } catch (Throwable ignored) {
                v = null;
            }
        }
        return v instanceof Number ? ((Number) v).intValue() : null;
    }

    /** 系统 status_bar_height 资源；取不到时按 38.6dp 估算。 */
    private static int statusBarH() {
        // The resource value is read once and cached while positive.
        if (statusBarPx > 0) return statusBarPx;
        Context ctx = Cfg.sysContext();
        if (ctx != null) {
            int id;
            try {
                id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            } catch (Throwable ignored) {
                id = 0;
            }
            if (id > 0) {
                int px;
                try {
                    px = ctx.getResources().getDimensionPixelSize(id);
                } catch (Throwable ignored) {
                    px = 0;
                }
                if (px > 0) { statusBarPx = px; return px; }
            }
        }
        // At density 3, dp(38.6) is 116 px. It is stored too, so later calls return it without
        // trying the resource again.
        statusBarPx = dp(38.6f);
        return statusBarPx;
    }

    /** 本窗口 InsetsState 的 statusBars 高；不合理（≥ floor）时退回系统状态栏高。 */
    private static int statusBarHOf(Object win, int floor) {
        // Takes the tallest statusBars frame in the window's unpatched insets. Any error or an
        // unusable height falls back to statusBarH.
        try {
            if (wsCls != null) {
                Method m = Rt.methodByName(wsCls, "getInsetsState", 1);
                if (m != null) {
                    Object st;
                    // The flag makes patchInsets return null during this call, so the height comes
                    // from the system state rather than one already patched from an earlier
                    // record. finally clears it even if invoke throws.
                    reading.set(Boolean.TRUE);
                    try {
                        st = m.invoke(win, Boolean.FALSE);
                    } finally {
                        reading.remove();
                    }
                    if (st != null) {
                        int h = 0;
                        for (Object src : sources(st)) {
                            if (typeOf(src) != WindowInsets.Type.statusBars()) continue;
                            Object r;
                            try {
                                r = Rt.callNoArg(src, "getFrame");
                            } catch (Throwable ignored) {
                                r = null;
                            }
                            if (r instanceof Rect) {
                                Rect fr = (Rect) r;
                                if (fr.height() > h) h = fr.height();
                            }
                        }
                        // With floor 300, a height of 100 is returned, while 400 or 0 falls back;
                        // a floor of 0 or less accepts any positive height.
                        if (h > 0 && (floor <= 0 || h < floor)) return h;
                    }
                }
            }
        } catch (Throwable ignored) { /* 待到下次 */ }
        return statusBarH();
    }

    /**
     * Per-thread flag, set only around statusBarHOf's getInsetsState call.
     */
    private static final ThreadLocal<Boolean> reading = new ThreadLocal<Boolean>();

    private static void hookGetInsetsState(ClassLoader cl) {
        try {
            Class<?> ws = Rt.cls(cl, "com.android.server.wm.WindowState");
            // Only the single-parameter overload is hooked, and only when that parameter is
            // boolean; statusBarHOf calls the same method with false.
            Method m = ws != null ? Rt.methodByName(ws, "getInsetsState", 1) : null;
            if (m != null) {
                Class<?> p = m.getParameterTypes()[0];
                if (Intrinsics.areEqual(p, boolean.class)) {
                    XBridge.hookMethod(m, XMH.Companion.after(pm -> {
                        Object r = pm.result;
                        Object o = patchInsets(r, pm.thisObject);
                        if (o != null && o != pm.result) pm.result = o;
                        return Unit.INSTANCE;
                    }));
                    SLog.i("FlymeWin: getInsetsState 已挂钩");
                } else {
                    SLog.i("FlymeWin: 未找到 WindowState.getInsetsState(boolean)");
                }
            } else {
                SLog.i("FlymeWin: 未找到 WindowState.getInsetsState(boolean)");
            }
        } catch (Throwable t) {
            SLog.e("FlymeWin: 挂 getInsetsState 失败", t);
        }
    }

    /** 在其它无参 insets getter 上同样补 statusBars。 */
    private static void hookOtherInsetsPaths(ClassLoader cl) {
        // For each of the two names, hooks the first zero-argument declared method with that name
        // and routes its result through patchInsets. Names with no such method are skipped, and
        // the total is logged.
        try {
            Class<?> ws = Rt.cls(cl, "com.android.server.wm.WindowState");
            if (ws != null) {
                String[] names = {"getInsetsStateWithVisibilityOverride", "getCompatInsetsState"};
                int total = 0;
                for (String n : names) {
                    Method target = null;
                    for (Method m : ws.getDeclaredMethods()) {
                        if (Intrinsics.areEqual(m.getName(), n) && m.getParameterTypes().length == 0) {
                            target = m;
                            break;
                        }
                    }
                    if (target == null) continue;
                    final Method fm = target;
                    XBridge.hookMethod(fm, XMH.Companion.after(pm -> {
                        Object r = pm.result;
                        Object o = patchInsets(r, pm.thisObject);
                        if (o != null && o != pm.result) pm.result = o;
                        return Unit.INSTANCE;
                    }));
                    total++;
                }
                SLog.i("FlymeWin: 旁路 insets 挂钩数=" + total);
            }
        } catch (Throwable t) {
            SLog.e("FlymeWin: 挂旁路 insets 失败", t);
        }
    }

    /**
     * Accepts only windows whose mAttrs is a LayoutParams of base-application type that is
     * MATCH_PARENT in both dimensions.
     */
    private static boolean isBaseAppWindow(Object win) {
        Object attrs = Rt.get(win, "mAttrs");
        WindowManager.LayoutParams lp = attrs instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) attrs : null;
        if (lp == null) return false;
        if (lp.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return false;
        if (lp.width != WindowManager.LayoutParams.MATCH_PARENT) return false;
        if (lp.height != WindowManager.LayoutParams.MATCH_PARENT) return false;
        // Windows with the fullscreen or scaled flag are excluded.
        if ((lp.flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SCALED)) != 0) return false;

        // 请求隐藏状态栏的窗口不处理；取不到时视为可见
        Object visible;
        // Only an explicit false from isRequestedVisible rejects the window; a failed call or a
        // non-Boolean result counts as visible.
        try {
            visible = Rt.callLoose(win, "isRequestedVisible", new Object[]{WindowInsets.Type.statusBars()});
        } catch (Throwable ignored) {
            visible = null;
        }
        return !(visible instanceof Boolean) || (Boolean) visible;
    }

    /** 关闭“清理刘海区”时保留顶部一段距离。 */
    private static boolean keepDots() {
        return !Cfg.capClean();
    }

    /** 小窗且 zoomState 不是 2/3/4。 */
    private static boolean normalTask(Object task) {
        // Reads the zoom state through Win.Companion.zoomState, not zoomStateOf, and only after
        // the bounds test passes.
        if (!smallBounds(task)) return false;
        int st = Win.Companion.zoomState(task);
        return st != 2 && st != 3 && st != 4;
    }

    /** 全屏时撤掉 rec，并把仍处于上移位置的 frame 顶部还原到任务顶部。 */
    private static void restoreFullscreenFrame(Object win, Object task, Rect tc, Object nf, XMP pm) {
        // The record is removed first, so it is gone even when the frame is not rewritten.
        Rec rec = recByWin.remove(win);
        if (rec == null) return;
        Rect ct = rectField(nf, "frame");
        // The frame is rewritten only if it still sits at the recorded lifted top and below the
        // new task top. For example, a recorded top of 136 with fullscreen tb.top 0 becomes 0.
        if (ct == null || ct.top != rec.getShifted().top || ct.top <= tc.top) return;
        Object fr = copyFrames(nf);
        if (fr == null) return;
        Rect frf = rectField(fr, "frame");
        if (frf == null) return;
        frf.top = tc.top;
        String[] names = {"parentFrame", "displayFrame", "attachedFrame"};
        for (String n : names) {
            Rect r = rectField(fr, n);
            if (r != null && r.top > tc.top) r.top = tc.top;
        }
        pm.args[0] = fr;
        int tid = Win.Companion.taskId(task);
        SLog.r("FlymeWin-full", "FlymeWin: 全屏还原 top="
                + ct.top + "->" + tc.top + " tid=" + tid, 500L);
    }

    /**
     * Falls back to the mTask field when getTask gives null or throws. The result is not
     * type-checked.
     */
    private static Object taskOf(Object win) {
        Object t;
        try {
            t = Rt.callNoArg(win, "getTask");
        } catch (Throwable ignored) {
            t = null;
        }
        if (t == null) t = Rt.get(win, "mTask");
        return t;
    }

    /** InsetsSource#getType；取不到返回 -1。 */
    private static int typeOf(Object src) {
        // -1 matches neither statusBars() nor displayCutout(), so sources with an unreadable type
        // are skipped by every caller.
        Object t;
        try {
            t = Rt.callNoArg(src, "getType");
        } catch (Throwable ignored) {
            t = null;
        }
        Number n = t instanceof Number ? (Number) t : null;
        return n != null ? n.intValue() : -1;
    }

    /**
     * Failures are swallowed, so a missing setter just leaves that value unchanged.
     */
    private static void callRect(Object o, String name, Rect r) {
        try {
            Rt.callLoose(o, name, new Object[]{r});
        } catch (Throwable ignored) {
        }
    }

    /**
     * Anything that isn't a Rect, including a failed read, gives null, and callers then stop their
     * edit.
     */
    private static Rect rectField(Object o, String name) {
        Object v;
        try {
            v = Rt.get(o, name);
        } catch (Throwable ignored) {
            v = null;
        }
        return v instanceof Rect ? (Rect) v : null;
    }

    private static int dp(float v) {
        float density = FALLBACK_DENSITY;
        try {
            Context ctx = Cfg.sysContext();
            if (ctx != null && ctx.getResources() != null
                    && ctx.getResources().getDisplayMetrics() != null) {
                density = ctx.getResources().getDisplayMetrics().density;
            }
        } catch (Throwable ignored) {
        }
        // Rounds to the nearest pixel with a minimum of 1. dp(12) is 36 at density 3 and 33 at
        // density 2.75.
        return Math.max(1, Math.round(v * density));
    }
}
